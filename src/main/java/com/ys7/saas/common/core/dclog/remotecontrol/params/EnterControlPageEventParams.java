package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.tools.MMKVUtil;

/**
 * Copies this device's code, plus the control target's code and pair id from RemoteControlManager,
 * when constructed. A null result from any lookup replaces the empty-string default.
 */
public class EnterControlPageEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public EnterControlPageEventParams() {
        this.masterDeviceCode = MMKVUtil.getDeviceCode();
        this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
        this.pairId = RemoteControlManager.getInstance().getPairId();
    }
}
