package com.ys7.saas.common.core.util;

import android.widget.Toast;

import com.ys7.saas.tools.LibToolsSDK;

public class UIUtil {

    /**
     * Shows a short toast with the application context.
     */
    public static void toast(String msg) {
        Toast.makeText(LibToolsSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
