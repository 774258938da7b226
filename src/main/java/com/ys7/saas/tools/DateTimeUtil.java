/*
 * Formats epoch milliseconds as year-month-day hour:minute:second in the default time zone, with
 * US digits.
 */
package com.ys7.saas.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
