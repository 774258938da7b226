package com.ys7.saas.common.core.dclog.remotecontrol.params;

/**
 * Outcome of a login attempt, with the error code and message when it failed.
 */
public class LoginEventParams {
    private boolean success;
    private String errorCode = "";
    private String errorMsg = "";

    public LoginEventParams(boolean success, String errorCode, String errorMsg) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
