package com.ys7.saas.common.http.bean;

/**
 * 当前登录用户的信息
 */
public class UserBean {
    /**
     * Primitive, so a missing value reads as 0.
     */
    public long id;
    public String nickName;
    public String headPortraitUrl;

    public String getHeadPortraitUrl() {
        return headPortraitUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
