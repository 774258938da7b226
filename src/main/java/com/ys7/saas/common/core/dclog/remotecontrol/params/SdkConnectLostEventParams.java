/*
 * Records a lost SDK connection's error code plus the master and controlled device codes and the
 * pair id, looked up at construction in one of two places chosen by bizType.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.tools.MMKVUtil;

public class SdkConnectLostEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";
    private String errorCode = "";

    public SdkConnectLostEventParams(String errorCode, String bizType) {
        this.errorCode = errorCode;
        // The controlling side ("biz_control") reads its own code and RemoteControlManager's
        // target and pair id, then returns. Every other value, null included, falls through to the
        // request lookup.
        if ("biz_control".equals(bizType)) {
            this.masterDeviceCode = MMKVUtil.getDeviceCode();
            this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
            this.pairId = RemoteControlManager.getInstance().getPairId();
            return;
        }
        WebSocketRemoteControlReqNoAuthAction currentRequest = WebSocketManager.getInstance().getCurrentRequestAction();
        // With no current request only errorCode is set; the identifiers stay empty strings.
        if (currentRequest != null) {
            this.masterDeviceCode = currentRequest.getSourceCode();
            this.controlledDeviceCode = currentRequest.getTargetCode();
            this.pairId = RemoteControlledManager.getInstance().getPairId();
        }
    }
}
