/*
 * Opens the remote-control message page, or refreshes it if it is already showing.
 * isMessagePageOnTop checks the top activity's intent for the same biz and entry values that
 * navigateToMessagePage uses to launch the page. If the page is on top, a React Native event tells
 * it to reload. Otherwise host, token and device code go through the router's IoTProgram service
 * as props.
 */
package com.ys7.sass.main.util;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.videogo.ezhybridnativesdk.EZReactContextManager;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.iot_program.ezrn.EZReactBizActivity;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

/**
 * 消息页面导航器
 * 统一管理消息页面的跳转和定位逻辑
 */
public final class RemoteMessagePageNavigator {
    private static final String logTag = RemoteMessagePageNavigator.class.getSimpleName();
    /**
     * These biz and entry values both launch the page and recognize it in isMessagePageOnTop, so
     * they must stay matched for the on-top check to succeed.
     */
    private static final String remoteControlBiz = "SaaS_IoT_RemoteControl";
    private static final String messageEntry = "Message";

    private RemoteMessagePageNavigator() {
        super();
    }

    /**
     * 判断栈顶是否为消息页面
     * 
     * @return true if top activity is a message page
     */
    private static boolean isMessagePageOnTop() {
        Activity topActivity = LifecycleList.getCurrentActivity();
        // A finishing activity counts as gone, so a fresh page is opened instead of refreshing one
        // that is about to close.
        if (!(topActivity instanceof EZReactBizActivity) || topActivity.isFinishing()) {
            return false;
        }
        Intent intent = topActivity.getIntent();
        if (intent == null) {
            return false;
        }
        String biz = intent.getStringExtra("biz");
        String entry = intent.getStringExtra("entry");

        // Both extras must match exactly; a missing extra is null and fails equals, so any other
        // React page on top leads to a new launch.
        return remoteControlBiz.equals(biz) && messageEntry.equals(entry);
    }

    public static void navigateToMessagePage() {
        if (isMessagePageOnTop()) {
            // 直接更新刷新消息列表数据
            WritableMap map = Arguments.createMap();
            map.putInt("type", 1);
            EZReactContextManager.sendEvent("commonNotice", map);
            LogUtils.i(logTag, "open skip: message page already on top，just refresh list data");
            return;
        }

        WritableNativeMap bizProps = new WritableNativeMap();
        // Host, access token and device code are read at call time from HttpCache and MMKV and
        // passed as props to the React page.
        bizProps.putString("host", HttpCache.getInstance().getHost());
        bizProps.putString("accessToken", HttpCache.getInstance().getToken());
        bizProps.putString("deviceCode", MMKVUtil.getDeviceCode());
        IoTProgramNavigator.IoTProgramModuleService service = ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn");
        // If the router has no service at /iot_program/rn, nothing opens and only an error is
        // logged.
        if (service != null) {
            service.navigateToRn(remoteControlBiz, messageEntry, bizProps);
        } else {
            LogUtils.e(logTag, "open service is null");
        }
    }
}
