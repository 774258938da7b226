/*
 * Records the session identifiers for a closed SDK connection: the master and controlled device
 * codes and the pair id, read at construction from a source that bizType selects.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.tools.MMKVUtil;

public class SdkConnectCloseEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public SdkConnectCloseEventParams(String bizType) {
        // With "biz_control" this device is the master, read from MMKVUtil, and
        // RemoteControlManager gives the target and pair id. Any other bizType, including null,
        // uses the current websocket request and RemoteControlledManager.
        if ("biz_control".equals(bizType)) {
            this.masterDeviceCode = MMKVUtil.getDeviceCode();
            this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
            this.pairId = RemoteControlManager.getInstance().getPairId();
            return;
        }
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // If no request is held, the fields keep their empty defaults.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = RemoteControlledManager.getInstance().getPairId();
        }
    }
}
