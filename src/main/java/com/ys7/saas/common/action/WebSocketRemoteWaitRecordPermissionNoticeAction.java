/*
 * Wraps a notice that the screen recording permission is pending, for sending to targetCode.
 * serverType starts as "remote_notice_req", shared with WebSocketRemotePairResultReqAction, so the
 * content's fixed msgType "screen_recording_permission_pending" separates the two.
 */
package com.ys7.saas.common.action;

/**
 * 远程控制请求录屏权限
 */
public class WebSocketRemoteWaitRecordPermissionNoticeAction {

    private String serverType = "remote_notice_req";
    private String targetCode = "";
    /**
     * Null until setCustomContent is called, and the content itself arrives with body, id and
     * timestamp unset unless their setters ran.
     */
    private RemoteControlWaitRecordPermissionContentAction customContent;

    public RemoteControlWaitRecordPermissionContentAction getCustomContent() {
        return customContent;
    }

    public String getServerType() {
        return serverType;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setCustomContent(RemoteControlWaitRecordPermissionContentAction customContent) {
        this.customContent = customContent;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    @Override
    public String toString() {
        return "WebSocketRemotePairSuccessReqAction{" +
                "customContent=" + customContent +
                ", serverType='" + serverType + '\'' +
                ", targetCode='" + targetCode + '\'' +
                '}';
    }
}
