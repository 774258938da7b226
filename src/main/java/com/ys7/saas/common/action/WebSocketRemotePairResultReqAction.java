/*
 * Wraps a pairing result for sending to targetCode. serverType starts as "remote_notice_req", the
 * same as in WebSocketRemoteWaitRecordPermissionNoticeAction, so the msgType inside customContent
 * ("open_control_resp" by default) is what tells the two notices apart.
 */
package com.ys7.saas.common.action;

/**
 * 远程控制配对结果返回
 */
public class WebSocketRemotePairResultReqAction {

    private String serverType = "remote_notice_req";
    private String targetCode = "";
    /**
     * Null until setCustomContent is called; toString then prints it as null.
     */
    private RemoteControlPairResultContentAction customContent;

    public RemoteControlPairResultContentAction getCustomContent() {
        return customContent;
    }

    public String getServerType() {
        return serverType;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setCustomContent(RemoteControlPairResultContentAction customContent) {
        this.customContent = customContent;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    /**
     * Puts customContent first, rendered through its own toString.
     */
    @Override
    public String toString() {
        return "WebSocketRemotePairSuccessReqAction{" +
                "customContent=" + customContent +
                ", serverType='" + serverType + '\'' +
                ", targetCode='" + targetCode + '\'' +
                '}';
    }
}
