package com.ys7.sass.account.util;

import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;

/**
 * The logged-in user as the screens show it, kept in memory: the member info (nick name, avatar)
 * that the mine tab fetches, and the account's phone or email. Neither getter returns null. The
 * nick name is also stored where the remote control reads the user's name: a request to control a
 * device (UserService's user, from HttpCache.getUserName) and the control page's confirms
 * (MMKVUtil.getGlobalUserName, which keeps the first value it reads, so it is written too).
 */
public class UserData {

    /** The account's contact: phone and mobile hold the same number; email is set for an email account. */
    public static class UserInfo {
        public String phone;
        public String mobile;
        public String email;
    }

    private static UserBean user;
    private static UserInfo userInfo;

    public static synchronized UserBean getUser() {
        if (user == null) {
            user = new UserBean();
        }
        return user;
    }

    public static synchronized void setUser(UserBean bean) {
        user = bean;
        keepName(bean == null ? null : bean.nickName);
    }

    public static synchronized void setNickName(String nickName) {
        getUser().nickName = nickName;
        keepName(nickName);
    }

    public static synchronized void setHeadPortraitUrl(String url) {
        getUser().headPortraitUrl = url;
    }

    /** Unless set, taken from the account last logged in with. */
    public static synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
            String account = MMKVUtil.getGlobalAccount();
            if (account != null && account.contains("@")) {
                userInfo.email = account;
            } else {
                userInfo.phone = account;
                userInfo.mobile = account;
            }
        }
        return userInfo;
    }

    public static synchronized void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static synchronized void clear() {
        user = null;
        userInfo = null;
        keepName(null);
    }

    private static void keepName(String nickName) {
        SPUtil.putString("KEY_USER_NAME", nickName);
        MMKVUtil.setGlobalUserName(nickName);
    }
}
