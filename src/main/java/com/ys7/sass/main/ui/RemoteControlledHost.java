package com.ys7.sass.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import androidx.core.content.ContextCompat;

import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.ContentBody;
import com.ys7.saas.common.action.RemoteControlCustomContentActionNoAuth;
import com.ys7.saas.common.action.RemoteControlErrorCode;
import com.ys7.saas.common.action.RemoteControlWaitRecordPermissionContentAction;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.action.WebSocketRemoteWaitRecordPermissionNoticeAction;
import com.ys7.saas.common.core.event.RecordServiceStopBySystemEvent;
import com.ys7.saas.common.core.event.RequestRecordPermissionFromFloatViewEvent;
import com.ys7.saas.common.core.event.RequestRecordServiceBeforeStartControlledEvent;
import com.ys7.saas.common.core.event.SensitiveAppOpenStatusEvent;
import com.ys7.saas.common.core.record.RecordForegroundService;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.sass.main.bean.RequestRecordPermissionParams;
import com.ys7.sass.main.ui.widget.FloatWindowManager;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The controlled side's part of a host screen (MainTabActivity, RemoteControlledActivity): before
 * a session starts, the screen-capture consent (the controller is told it waits for it), then
 * RecordForegroundService with the consent's result and WebSocketManager.onControlInitSuccess; the
 * same consent again from the notice float view after the system stopped the recording. The
 * notice float view follows RemoteControlledManager's session: shown once the upside registered,
 * counting once the controller is in, gone when the session ends; sensitive-app state is passed
 * on to it.
 */
public class RemoteControlledHost implements RemoteControlledManager.RemoteControlledListener {

    private static final String TAG = "RemoteControlledHost";
    public static final int REQUEST_CODE_RECORD = 0x5C01;

    private final Activity activity;
    private RemoteControlCustomContentActionNoAuth pendingContent;
    private RequestRecordPermissionParams pendingParams;

    public RemoteControlledHost(Activity activity) {
        this.activity = activity;
    }

    public void attach() {
        EventBus.getDefault().register(this);
        RemoteControlledManager.getInstance().addListener(this);
    }

    public void detach() {
        RemoteControlledManager.getInstance().removeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A request was accepted (confirmed in the dialog, or by password): the recording service must
     * run first. A running service keeps its projection, so no new consent is needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestRecordService(RequestRecordServiceBeforeStartControlledEvent event) {
        LogUtils.debug(TAG, "being-controlled start requested, confirmed=" + event.confirmed);
        pendingContent = event.customContentAction;
        if (RecordForegroundService.isServiceRunning()) {
            ContextCompat.startForegroundService(activity, new Intent(activity, RecordForegroundService.class));
            WebSocketManager.getInstance().onControlInitSuccess(pendingContent);
            return;
        }
        requestRecordPermission(new RequestRecordPermissionParams(true));
    }

    /**
     * The notice float view's "grant" link after the recording was lost.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestRecordPermissionFromFloatView(RequestRecordPermissionFromFloatViewEvent event) {
        requestRecordPermission(new RequestRecordPermissionParams(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordServiceStopBySystem(RecordServiceStopBySystemEvent event) {
        FloatWindowManager.getInstance().setSensitiveMode(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSensitiveAppOpenStatus(SensitiveAppOpenStatusEvent event) {
        FloatWindowManager.getInstance().handleSensitiveAppOpenStatus(event);
    }

    private void requestRecordPermission(RequestRecordPermissionParams params) {
        pendingParams = params;
        sendWaitRecordPermissionNotice();
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_RECORD);
    }

    /**
     * Tells the controller that this device waits for the user's screen-capture consent.
     */
    private void sendWaitRecordPermissionNotice() {
        WebSocketRemoteControlReqNoAuthAction request = WebSocketManager.getInstance().getRequestAction();
        if (request == null) {
            return;
        }
        RemoteControlWaitRecordPermissionContentAction content = new RemoteControlWaitRecordPermissionContentAction();
        content.setBody(new ContentBody());
        content.setId(UUID.randomUUID().toString());
        content.setTimestamp(System.currentTimeMillis());
        WebSocketRemoteWaitRecordPermissionNoticeAction notice = new WebSocketRemoteWaitRecordPermissionNoticeAction();
        notice.setTargetCode(request.getSourceCode());
        notice.setCustomContent(content);
        WebSocketManager.getInstance().sendMessage(JSONUtil.toJson(notice));
    }

    /**
     * The host's activity result; true when it was the screen-capture consent.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECORD || pendingParams == null) {
            return false;
        }
        RequestRecordPermissionParams params = pendingParams;
        pendingParams = null;
        LogUtils.debug(TAG, "screen capture consent resultCode=" + resultCode + ", controlStart=" + params.isControlStart());
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent service = new Intent(activity, RecordForegroundService.class);
            service.putExtra("resultCode", resultCode);
            service.putExtra("data", data);
            ContextCompat.startForegroundService(activity, service);
            if (params.isControlStart()) {
                WebSocketManager.getInstance().onControlInitSuccess(pendingContent);
            } else {
                FloatWindowManager.getInstance().setSensitiveMode(false);
            }
        } else if (params.isControlStart()) {
            WebSocketManager.getInstance().replyControlledError(RemoteControlErrorCode.ERROR_CODE_PERMISSION_NOT_GRANTED, "录屏权限被拒绝");
        }
        return true;
    }

    @Override
    public void onRegisterSuccess() {
        FloatWindowManager.getInstance().showFloatView();
    }

    @Override
    public void startRecord() {
    }

    @Override
    public void stopRecord() {
    }

    @Override
    public void onRemoteConnected() {
        FloatWindowManager.getInstance().stopFloatView();
    }

    @Override
    public void onRemoteDisconnected() {
    }

    @Override
    public void onRemoteStoped() {
        FloatWindowManager.getInstance().dismissFloatView();
    }

    @Override
    public void forceKeyFrame() {
    }
}
