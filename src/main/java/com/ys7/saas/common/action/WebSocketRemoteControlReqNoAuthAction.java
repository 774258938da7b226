/*
 * Remote control request for the flow without a password check, carrying source and target codes,
 * an app id, an RTC token, a custom id, a request time and the request details. serverType starts
 * as "remote_control_req", the same value WebSocketRemoteControlReqAction uses.
 */
package com.ys7.saas.common.action;

/**
 * 远程控制请求(无验证)
 */
public class WebSocketRemoteControlReqNoAuthAction {

    public String getAppId() {
        return appId;
    }

    private String appId = "";

    private String serverType = "remote_control_req";
    private String reqId = "";
    private String sourceCode = "";
    private String rtcToken = "";
    private String customId = "";
    private String targetCode = "";

    /**
     * The details exist twice: as a String in customContent and as an object in customContentObj.
     * Nothing here links them, so setting one leaves the other unchanged, and customContent starts
     * null while the other Strings start empty.
     */
    private String customContent;
    /**
     * A boxed Long starting at 0. setRequestTime accepts null; after that getRequestTime returns
     * null, and unboxing it into a long throws NullPointerException.
     */
    private Long requestTime = 0L;

    public String getCustomContent() {
        return customContent;
    }

    public RemoteControlCustomContentActionNoAuth getCustomContentObj() {
        return customContentObj;
    }

    private RemoteControlCustomContentActionNoAuth customContentObj;

    public String getCustomId() {
        return customId;
    }

    public String getReqId() {
        return reqId;
    }

    public Long getRequestTime() {
        return requestTime;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public String getServerType() {
        return serverType;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public void setCustomContentObj(RemoteControlCustomContentActionNoAuth customContentObj) {
        this.customContentObj = customContentObj;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    /**
     * Prints every field, including rtcToken and both forms of the details; customContentObj
     * appears through its own toString, or as null if it was never set.
     */
    @Override
    public String toString() {
        return "WebSocketRemoteControlReqNoAuthAction{" +
                "appId='" + appId + '\'' +
                ", serverType='" + serverType + '\'' +
                ", reqId='" + reqId + '\'' +
                ", sourceCode='" + sourceCode + '\'' +
                ", rtcToken='" + rtcToken + '\'' +
                ", customId='" + customId + '\'' +
                ", targetCode='" + targetCode + '\'' +
                ", customContent='" + customContent + '\'' +
                ", requestTime=" + requestTime +
                ", customContentObj=" + customContentObj +
                '}';
    }
}
