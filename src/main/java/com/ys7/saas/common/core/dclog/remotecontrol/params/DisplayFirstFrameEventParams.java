/*
 * Holds the controlling device's code, the controlled target's code and the pair id, copied once
 * at construction from MMKVUtil and RemoteControlManager. Later changes to those managers do not
 * change this object.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.tools.MMKVUtil;

public class DisplayFirstFrameEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public DisplayFirstFrameEventParams() {
        this.masterDeviceCode = MMKVUtil.getDeviceCode();
        this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
        this.pairId = RemoteControlManager.getInstance().getPairId();
    }
}
