/*
 * Takes the controlled side's view at construction: master and controlled codes from the websocket
 * request currently held by WebSocketManager, with the pair id from RemoteControlledManager.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;

public class ReturnFirstFrameEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public ReturnFirstFrameEventParams() {
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // Without a current request all three fields remain empty strings, and
        // RemoteControlledManager is not queried.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = RemoteControlledManager.getInstance().getPairId();
        }
    }
}
