/*
 * Reply to a remote control request: a result code and message as Strings, plus pairing, source,
 * target, app, RTC token and custom fields, all starting as empty strings. serverType starts as
 * "remote_control_resp".
 */
package com.ys7.saas.common.action;

import com.ys7.saas.tools.StringUtils;

public class WebSocketRemoteControlRespAction {

    public String getAppId() {
        return appId;
    }

    private String serverType = "remote_control_resp";
    private String targetCode = "";
    private String reqId = "";
    /**
     * The code is a String, unlike the int constants in RnBizCode and RemoteControlErrorCode, and
     * no conversion between them appears here.
     */
    private String code = "";
    private String msg = "";
    private String pairId = "";
    private String sourceCode = "";
    private String appId = "";
    private String rtcToken = "";
    private String customId = "";
    /**
     * No toString is defined, so printing an instance shows only the class name and hash.
     */
    private String customContent = "";

    public String getCode() {
        return code;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getCustomId() {
        return customId;
    }

    public String getMsg() {
        return msg;
    }

    public String getPairId() {
        return pairId;
    }

    public String getReqId() {
        return reqId;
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

    /**
     * True only when code is exactly "200": "200" gives true, while "0", "" or "200 " give false.
     * Because "200".equals already yields false for "" and null, the StringUtils check can never
     * turn a false result into true.
     */
    public boolean isSuccess(){
        return StringUtils.isNotEmpty(code)&& "200".equals(code);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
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
}
