package com.ys7.sass.account.util;

import java.util.regex.Pattern;

/**
 * Phone numbers of the accounts: mainland mobile numbers, 11 digits starting with 1.
 */
public class PhoneUtil {

    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1\\d{10}$");

    /** Whether the text is a mobile number; null is not. */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE_NUMBER.matcher(phone).matches();
    }

    /**
     * The number as shown on screen, its middle four digits masked: 13800000001 gives 138****0001.
     * Anything that is not a mobile number is returned as it is.
     */
    public static String formatPhone(String phone) {
        if (!isMobileNumber(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
