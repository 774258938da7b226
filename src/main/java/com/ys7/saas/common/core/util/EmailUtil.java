package com.ys7.saas.common.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class EmailUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * For display: keeps the first three characters of the name (fewer when it is shorter) and the
     * domain, e.g. "abcdef@mail.com" gives "abc****@mail.com". Anything that is not an email
     * comes back unchanged.
     */
    public static String formatEmail(String email) {
        if (!isEmail(email)) {
            return email;
        }
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        int keep = Math.min(3, name.length() - 1);
        return name.substring(0, Math.max(keep, 1)) + "****" + email.substring(at);
    }

    /**
     * Hides the middle of the name, keeping its first and last character and the domain, e.g.
     * "abcdef@mail.com" gives "a****f@mail.com", "ab@mail.com" gives "a****@mail.com". Anything
     * that is not an email comes back unchanged.
     */
    public static String hideEmail(String email) {
        if (!isEmail(email)) {
            return email;
        }
        int at = email.indexOf('@');
        String name = email.substring(0, at);
        String last = name.length() > 2 ? name.substring(name.length() - 1) : "";
        return name.charAt(0) + "****" + last + email.substring(at);
    }
}
