/*
 * Registration message: serverType starts as "register_req" and clientCode as an empty string, and
 * setters can change both.
 */
package com.ys7.saas.common.action;

/**
 * 注册请求
 */
public class WebSocketRegisterReqAction {

    private String serverType = "register_req";
    /**
     * Starts empty rather than null, so a code that was never set still reads as "".
     */
    private String clientCode = "";

    public String getClientCode() {
        return clientCode;
    }

    public String getServerType() {
        return serverType;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

}
