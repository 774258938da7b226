package com.ys7.saas.iot_program.ezrn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.iot_program.SaasRNModule;

import java.util.Map;

/**
 * The native module that opens RN pages (EZReactBizActivity) and takes the RN pages' jumps to app
 * pages. One per process, made with the first RN context.
 */
public class OblatixRNManager implements NativeModule {

    private static OblatixRNManager sInstance;

    private final ReactApplicationContext reactContext;

    private OblatixRNManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public static synchronized OblatixRNManager getInstance(ReactApplicationContext reactContext) {
        if (sInstance == null) {
            sInstance = new OblatixRNManager(reactContext);
        }
        return sInstance;
    }

    /**
     * The manager made by getInstance; null while no RN context has been made.
     */
    public static synchronized OblatixRNManager getOblatixRNManager() {
        return sInstance;
    }

    /**
     * Opens an RN page: biz names the bundle, entry the page in it, and every entry of props goes
     * into the intent as an extra of the same name. Started from the current activity when there
     * is one, otherwise from the application as a new task.
     */
    public void startReactNative(String biz, String entry, ReadableMap props) {
        Activity current = LifecycleList.getCurrentActivity();
        Context context = (current != null && !current.isFinishing()) ? current : reactContext;
        Intent intent = new Intent(context, EZReactBizActivity.class);
        intent.putExtra("biz", biz);
        intent.putExtra("entry", entry);
        if (props != null) {
            for (Map.Entry<String, Object> prop : props.toHashMap().entrySet()) {
                Object value = prop.getValue();
                if (value instanceof String) {
                    intent.putExtra(prop.getKey(), (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(prop.getKey(), (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(prop.getKey(), (Boolean) value);
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by the RN pages to open a web page; dropped before SaasRNModule.init.
     */
    public void navigateTo(String url) {
        IoTProgramNavigator.RNNavigator navigator = SaasRNModule.getNavigator();
        if (navigator != null) {
            navigator.navigateTo(url);
        }
    }

    /**
     * Called by the RN pages to go back to the app's main page; dropped before SaasRNModule.init.
     */
    public void navigateToMainPage() {
        IoTProgramNavigator.RNNavigator navigator = SaasRNModule.getNavigator();
        if (navigator != null) {
            navigator.navigateToMainPage();
        }
    }
}
