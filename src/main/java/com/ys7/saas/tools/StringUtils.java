/*
 * Null-safe emptiness tests for any CharSequence: null and zero length both count as empty.
 */
package com.ys7.saas.tools;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
