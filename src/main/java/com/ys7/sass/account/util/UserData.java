package com.ys7.sass.account.util;

/**
 * The logged-in user's account info (bound phone, e-mail, mobile) as the member info last gave it,
 * kept in memory for the screens that show or verify them.
 */
public class UserData {

    private static UserInfo userInfo = new UserInfo();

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
    }

    public static class UserInfo {
        /** The account's phone number. */
        public String phone;
        public String email;
        /** The mobile number SMS codes go to. */
        public String mobile;
    }
}
