/*
 * Carries a new nickname and head-portrait URL, each set through its own setter; a field left
 * unset stays null.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 修改昵称和头像
 */
public class ModifyUserInfoRequest extends BaseRequest {
    private String nickName;
    private String headPortraitUrl;

    public void setHeadPortraitUrl(String headPortraitUrl) {
        this.headPortraitUrl = headPortraitUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
