/*
 * Write-only body: three setters fill the fields and it has no getters, so the values are read
 * back only through serialization of the request.
 */
package com.ys7.saas.common.http.request.app;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 修改绑定手机号
 */
public class ModifyPhoneRequest extends BaseRequest {
    private String phone;
    private String smsCode1;//原手机号验证码
    private String smsCode2;//新手机号验证码

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode1(String smsCode1) {
        this.smsCode1 = smsCode1;
    }

    public void setSmsCode2(String smsCode2) {
        this.smsCode2 = smsCode2;
    }
}
