/*
 * Remote control request addressed to targetCode, with an id in reqId and the request details in a
 * RemoteControlCustomContentAction; serverType starts as "remote_control_req".
 */
package com.ys7.saas.common.action;

public class WebSocketRemoteControlReqAction {

    private String serverType = "remote_control_req";
    private String targetCode = "";
    private String reqId = "";
    /**
     * Unlike the String fields, which start empty, customContent stays null until setCustomContent
     * is called.
     */
    private RemoteControlCustomContentAction customContent;

    public RemoteControlCustomContentAction getCustomContent() {
        return customContent;
    }

    public String getReqId() {
        return reqId;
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

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }
}
