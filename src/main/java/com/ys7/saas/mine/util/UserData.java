package com.ys7.saas.mine.util;

import com.ys7.saas.common.http.bean.UserBean;

/**
 * The logged-in user's profile (nickname, avatar) as the mine tab last had it from the member
 * info, kept in memory.
 */
public class UserData {

    private static UserBean user = new UserBean();

    /**
     * Never null: before any member info is set every field is empty.
     */
    public static UserBean getUser() {
        return user;
    }

    public static void setUser(UserBean userBean) {
        user = userBean == null ? new UserBean() : userBean;
    }

    public static void setNickName(String nickName) {
        user.nickName = nickName;
    }

    public static void setHeadPortraitUrl(String headPortraitUrl) {
        user.headPortraitUrl = headPortraitUrl;
    }
}
