/*
 * Carries the inputs of a login, registration or account check: phone, password, captcha, SMS
 * code, a terminal identifier and name, and a client code. They are filled only through setters
 * and none has a getter here, so a field the caller never sets stays null.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 登录、注册、账号校验
 */
public class LoginRequest extends BaseRequest {
    private String phone;
    private String password;
    private String captcha;
    private String smsCode;
    /**
     * The terminal identifier and name sit beside the credentials, the same pair that
     * RegisterCheckRequest carries.
     */
    private String terminalIdentifier;
    private String terminalName;
    private String clientCode;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
}
