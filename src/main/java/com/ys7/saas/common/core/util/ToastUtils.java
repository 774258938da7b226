package com.ys7.saas.common.core.util;

import android.widget.Toast;

import androidx.annotation.StringRes;

import com.ys7.saas.tools.LibToolsSDK;

/**
 * Short toasts on the application context, so they outlive the calling screen. Callers off the main
 * thread post to it themselves.
 */
public class ToastUtils {

    public static void toast(String msg) {
        Toast.makeText(LibToolsSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(@StringRes int resId) {
        Toast.makeText(LibToolsSDK.getInstance().getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
