package com.ys7.user_sdk.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 极验初始化参数（api1 的返回值）。It is turned back into JSON as a whole and handed to the
 * captcha SDK, so the fields keep the names that SDK reads.
 */
public class OpenAuthSmsInitResponse {
    public int success;
    public String gt;
    public String challenge;
    @SerializedName("new_captcha")
    public boolean newCaptcha;
}
