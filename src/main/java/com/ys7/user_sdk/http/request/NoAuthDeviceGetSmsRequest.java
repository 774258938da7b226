/*
 * Holds the phone and password sent when an unauthorised device asks for an SMS code; both are
 * null until set.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 未授权设备登录时获取短信验证码
 */
public class NoAuthDeviceGetSmsRequest extends BaseRequest {
    private String phone;
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
