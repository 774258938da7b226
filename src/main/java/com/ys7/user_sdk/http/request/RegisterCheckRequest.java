/*
 * Holds the phone, password, captcha and terminal identifier and name used by registration checks,
 * captcha calls, password resets and account binding. Each field has only a setter, so a call that
 * needs a subset sets just those fields and the others stay null.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 注册校验、验证码、重置密码、绑定账号
 */
public class RegisterCheckRequest extends BaseRequest {
    private String phone;
    private String password;
    private String captcha;
    private String terminalIdentifier;
    private String terminalName;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
}
