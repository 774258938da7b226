/*
 * Carries a phone and a business type with the seccode, challenge and validate values of the
 * preceding verification. All five are plain strings with setters only and are null until set.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 极验二次校验后发送短信验证码
 */
public class SendSmsJiYanRequest extends BaseRequest {
    private String bizType;
    private String phone;
    private String seccode;
    private String challenge;
    private String validate;

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public void setValidate(String validate) {
        this.validate = validate;
    }
}
