package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.tools.MMKVUtil;

/**
 * Takes a one-time snapshot of this device's code and of RemoteControlManager's target code and
 * pair id. A null lookup result replaces the empty-string default rather than keeping it.
 */
public class ExitControlPageEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public ExitControlPageEventParams() {
        this.masterDeviceCode = MMKVUtil.getDeviceCode();
        this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
        this.pairId = RemoteControlManager.getInstance().getPairId();
    }
}
