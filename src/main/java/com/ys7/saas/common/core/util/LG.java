package com.ys7.saas.common.core.util;

import com.ys7.saas.tools.LogUtils;

/**
 * Short log calls under one fixed tag. d prints only while the debug switch is on, as in LogUtils.
 */
public class LG {
    private static final String TAG = "LG";

    public static void d(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void i(String msg) {
        LogUtils.i(TAG, msg);
    }

    public static void e(String msg) {
        LogUtils.e(TAG, msg);
    }
}
