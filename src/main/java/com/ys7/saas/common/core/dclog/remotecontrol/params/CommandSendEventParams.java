/*
 * Records one sent command's name and parameter with this device's code, the current control
 * target's code and the pair id, read once at construction from MMKVUtil and RemoteControlManager.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.tools.MMKVUtil;

public class CommandSendEventParams {
    /**
     * The empty defaults are always overwritten, so a null argument or lookup result leaves a
     * field null.
     */
    private String commandName = "";
    private String commandParam = "";
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";
    private String pairId = "";

    public CommandSendEventParams(String commandName, String commandParam) {
        this.commandName = commandName;
        this.commandParam = commandParam;
        this.masterDeviceCode = MMKVUtil.getDeviceCode();
        this.controlledDeviceCode = RemoteControlManager.getInstance().getTargetCode();
        this.pairId = RemoteControlManager.getInstance().getPairId();
    }
}
