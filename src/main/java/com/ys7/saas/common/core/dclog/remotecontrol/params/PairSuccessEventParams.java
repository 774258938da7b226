/*
 * Records the identifiers of a successful pairing: the master and controlled device codes and the
 * pair id, taken at construction from a source chosen by bizType.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.tools.MMKVUtil;

public class PairSuccessEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public PairSuccessEventParams(String bizType) {
        // "biz_control" means this device controls: its own code, then RemoteControlManager's
        // target and pair id; the early return skips the websocket lookup. A null bizType takes
        // the other path.
        if ("biz_control".equals(bizType)) {
            this.masterDeviceCode = MMKVUtil.getDeviceCode();
            this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
            this.pairId = RemoteControlManager.getInstance().getPairId();
            return;
        }
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // A missing current request leaves all three fields as empty strings.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = RemoteControlledManager.getInstance().getPairId();
        }
    }
}
