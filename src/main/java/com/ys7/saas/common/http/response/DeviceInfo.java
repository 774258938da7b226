package com.ys7.saas.common.http.response;

import java.io.Serializable;

/**
 * 账号下的登录终端
 */
public class DeviceInfo implements Serializable {
    public String terminalIdentifier;
    /**
     * Selection state of the terminal list; it is not sent by the server and starts false.
     */
    public boolean isSelect;
}
