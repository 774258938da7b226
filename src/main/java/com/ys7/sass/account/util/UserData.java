package com.ys7.sass.account.util;

import com.ys7.saas.common.http.bean.UserBean;

/**
 * The logged-in user's account info (bound phone, e-mail, mobile) and profile as the member info
 * last gave them, kept in memory for the screens that show, change or verify them.
 */
public class UserData {

    private static UserInfo userInfo = new UserInfo();
    private static UserBean user = new UserBean();

    /**
     * Never null: before any member info is set, or after clear, every field is null.
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo info) {
        userInfo = info == null ? new UserInfo() : info;
    }

    /**
     * Forgets the user's info, e.g. on logout.
     */
    public static void clear() {
        userInfo = new UserInfo();
        user = new UserBean();
    }

    /**
     * The profile (nickname, avatar) as the mine tab last had it; never null.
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

    public static class UserInfo {
        /** The account's phone number. */
        public String phone;
        public String email;
        /** The mobile number SMS codes go to. */
        public String mobile;
    }
}
