/*
 * Heartbeat message whose serverType starts as "idle", the same value as
 * WebSocketActionType.ACTION_TYPE_REQ_HEART.
 */
package com.ys7.saas.common.action;

/**
 * 心跳上报
 */
public class WebSocketHeartReqAction {
    private String serverType = "idle";

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
}
