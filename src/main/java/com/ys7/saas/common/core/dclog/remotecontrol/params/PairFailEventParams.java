/*
 * Records a pairing failure's error code and message together with the master and controlled
 * device codes and the pair id. Where the identifiers come from depends on the bizType passed in.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.tools.MMKVUtil;

public class PairFailEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";
    private String errorCode = "";
    private String errorMsg = "";

    public PairFailEventParams(String errorCode, String errorMsg, String bizType) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        // For "biz_control" this device is the master, so its own code is paired with
        // RemoteControlManager's target and pair id. The literal-first compare sends null or any
        // other value to the controlled branch below.
        if ("biz_control".equals(bizType)) {
            this.masterDeviceCode = MMKVUtil.getDeviceCode();
            this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
            this.pairId = RemoteControlManager.getInstance().getPairId();
            return;
        }
        // Otherwise the currently held websocket request supplies the codes: its source is the
        // master and its target the controlled device, with the pair id from
        // RemoteControlledManager.
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // With no current request the three identifiers stay empty strings, while the error fields
        // are still set.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = RemoteControlledManager.getInstance().getPairId();
        }
    }
}
