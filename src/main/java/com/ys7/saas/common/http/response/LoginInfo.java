/*
 * Carries the tokens, keys, user id, captcha, terminal list and client type of a login. The class
 * is Serializable, so an instance can go through Java serialization as a whole. The terminals list
 * serializes only if its DeviceInfo elements do. toString writes out every field.
 */
package com.ys7.saas.common.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 登录数据
 */
public class LoginInfo implements Serializable {
    public String accessToken;
    public String openAccessToken;
    public String refreshToken;
    public String appKey = "YOUR_APP_KEY";
    public String oblatixEnv;
    public String secretKey;
    public long userId;
    public String captcha;
    public List<DeviceInfo> terminals;
    /**
     * clientType starts as an empty string, while the other String fields start as null.
     */
    public String clientType = "";

    @Override
    public String toString() {
        return "LoginInfo{" +
                "accessToken='" + accessToken + '\'' +
                ", openAccessToken='" + openAccessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", appKey='" + appKey + '\'' +
                ", oblatixEnv='" + oblatixEnv + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", userId=" + userId +
                ", captcha='" + captcha + '\'' +
                ", terminals=" + terminals +
                ", clientType='" + clientType + '\'' +
                '}';
    }
}
