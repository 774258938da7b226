/*
 * Adds one flag, reqCtrNoPW, which starts true, to the inherited request fields;
 * WebSocketRemoteControlReqNoAuthAction keeps an instance as customContentObj.
 */
package com.ys7.saas.common.action;

/**
 * 无验证flow的远程控制
 */
public class RemoteControlCustomContentActionNoAuth extends RemoteControlCustomContentAction {

    /**
     * 请求控制无需密码
     */
    private boolean reqCtrNoPW = true;

    public boolean isReqCtrNoPW() {
        return reqCtrNoPW;
    }

    public void setReqCtrNoPW(boolean reqCtrNoPW) {
        this.reqCtrNoPW = reqCtrNoPW;
    }
}
