/*
 * Records a registering failure's error code with the device codes from the websocket request that
 * WebSocketManager currently holds.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;

public class RegisterFailEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";
    private String errorCode = "";
    private String errorMsg = "";

    public RegisterFailEventParams(String errorCode, String pairId) {
        this.errorCode = errorCode;
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // The given pairId is stored only when a current request exists; without one it is dropped
        // with both device codes, leaving just errorCode. errorMsg has no constructor input and
        // stays empty.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = pairId;
        }
    }
}
