/*
 * Cancels a remote control request to targetCode. serverType starts as
 * "remote_control_cancel_req", and the content type is the same as in
 * WebSocketRemoteControlReqAction, but there is no reqId field.
 */
package com.ys7.saas.common.action;

public class WebSocketRemoteControlReqCancelAction {
    private String serverType = "remote_control_cancel_req";
    private String targetCode = "";
    /**
     * Null until setCustomContent is called.
     */
    private RemoteControlCustomContentAction customContent;

    public RemoteControlCustomContentAction getCustomContent() {
        return customContent;
    }

    public String getServerType() {
        return serverType;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setCustomContent(RemoteControlCustomContentAction customContent) {
        this.customContent = customContent;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }
}
