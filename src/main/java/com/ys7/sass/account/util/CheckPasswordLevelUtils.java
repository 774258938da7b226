package com.ys7.sass.account.util;

import android.text.TextUtils;

/**
 * Password strength check of the password screens: 8 to 16 characters with at least two of
 * letters, digits and other printable characters; no spaces.
 */
public class CheckPasswordLevelUtils {

    private static final int MIN_LENGTH = 8;
    private static final int MAX_LENGTH = 16;

    public static boolean isPasswordLevelValid(String password) {
        if (TextUtils.isEmpty(password) || password.length() < MIN_LENGTH || password.length() > MAX_LENGTH) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return false;
            }
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        int kinds = (letter ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        return kinds >= 2;
    }
}
