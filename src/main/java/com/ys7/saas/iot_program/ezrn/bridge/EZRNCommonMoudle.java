package com.ys7.saas.iot_program.ezrn.bridge;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.action.RemoteControlErrorCode;
import com.ys7.saas.common.action.RemoteControlStartParam;
import com.ys7.saas.common.action.RnBizCode;
import com.ys7.saas.tools.LogUtils;

/**
 * The common bridge module the RN pages call into, handed to the container by SaasRnPackage with
 * OblatixRNManager. One per process, made with the first RN context. The RN pages start and cancel
 * remote control of a device here; the outcome goes back to them as the event
 * {@link #EVENT_REMOTE_CONTROL} with the device's targetCode, its RnBizCode result (code) and the
 * manager's errorCode and errorMsg.
 */
public class EZRNCommonMoudle implements NativeModule, RemoteControlManager.RnRemoteControlListener {

    private static final String TAG = "EZRNCommonMoudle";
    public static final String EVENT_REMOTE_CONTROL = "remoteControlStatusEvent";

    private static EZRNCommonMoudle sInstance;

    private final ReactApplicationContext reactContext;

    private EZRNCommonMoudle(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public static synchronized EZRNCommonMoudle getInstance(ReactApplicationContext reactContext) {
        if (sInstance == null) {
            sInstance = new EZRNCommonMoudle(reactContext);
        }
        return sInstance;
    }

    /**
     * Requests control (controlType "1") or watching ("2") of a device. params carries the
     * RemoteControlStartParam fields: targetCode, password, controlType, needAuth, needJump.
     */
    public void startRemoteControl(ReadableMap params) {
        RemoteControlStartParam param = new RemoteControlStartParam();
        param.setTargetCode(params.getString("targetCode"));
        param.setPassword(params.getString("password"));
        param.setControlType(params.getString("controlType"));
        param.setNeedAuth(params.hasKey("needAuth") && params.getBoolean("needAuth"));
        param.setNeedJump(params.hasKey("needJump") && params.getBoolean("needJump"));
        LogUtils.i(TAG, "startRemoteControl targetCode=" + param.getTargetCode() + ", controlType=" + param.getControlType());
        RemoteControlManager.getInstance().setRnRemoteControlListener(this);
        RemoteControlManager.getInstance().startRemoteControl(param);
    }

    /**
     * Withdraws the request sent to the device.
     */
    public void cancelRemoteControl(String targetCode) {
        LogUtils.i(TAG, "cancelRemoteControl targetCode=" + targetCode);
        RemoteControlManager.getInstance().cancelRemoteControlRequest(targetCode);
    }

    @Override
    public void onRemoteControlConnected(String targetCode) {
        sendRemoteControlEvent(targetCode, RnBizCode.RN_REMOTE_CONTROL_CONNECTED_SUCCESS, RemoteControlErrorCode.ERROR_CODE_CONNECT_SUCCESS, "");
    }

    @Override
    public void onRemoteControlConnectedFailed(String targetCode, int errorCode, String errorMsg) {
        sendRemoteControlEvent(targetCode, toRnBizCode(errorCode), errorCode, errorMsg);
    }

    /**
     * The RN result for a failure code of the manager (RemoteControlErrorCode); codes the RN pages
     * don't tell apart give RN_REMOTE_CONTROL_ERROR_COMMON.
     */
    static int toRnBizCode(int errorCode) {
        switch (errorCode) {
            case RemoteControlErrorCode.ERROR_CODE_CLIENT_NOT_REGISTERED:
                return RnBizCode.RN_REMOTE_CONTROL_DEVICE_CODE_INVALID;
            case RemoteControlErrorCode.ERROR_CODE_CLIENT_NOT_ONLINE:
                return RnBizCode.RN_REMOTE_CONTROL_DEVICE_NOT_ONLINE;
            case RemoteControlErrorCode.ERROR_CODE_NOT_ALLOWED:
                return RnBizCode.RN_REMOTE_CONTROL_DEVICE_NOT_ALLOWED;
            case RemoteControlErrorCode.ERROR_CODE_PASSWORD_INVALID:
                return RnBizCode.RN_REMOTE_CONTROL_PASSWORD_REQUIRED;
            case RemoteControlErrorCode.ERROR_CODE_NO_AUTH_REJECTED:
            case RemoteControlErrorCode.ERROR_CODE_SOCK_SESSION_REFUSE:
                return RnBizCode.RN_REMOTE_CONTROL_REFUSED;
            case RemoteControlErrorCode.ERROR_CODE_CLIENT_SETTING_REFUSE:
                return RnBizCode.RN_REMOTE_CONTROL_SETTING_REFUSED;
            case RemoteControlErrorCode.ERROR_CODE_IN_CONTROL_PROCESS:
                return RnBizCode.RN_REMOTE_CONTROL_IS_CONTROLLING;
            default:
                return RnBizCode.RN_REMOTE_CONTROL_ERROR_COMMON;
        }
    }

    private void sendRemoteControlEvent(String targetCode, int code, int errorCode, String errorMsg) {
        LogUtils.i(TAG, "remote control result targetCode=" + targetCode + ", code=" + code + ", errorCode=" + errorCode);
        WritableMap map = Arguments.createMap();
        map.putString("targetCode", targetCode);
        map.putInt("code", code);
        map.putInt("errorCode", errorCode);
        map.putString("errorMsg", errorMsg == null ? "" : errorMsg);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EVENT_REMOTE_CONTROL, map);
    }
}
