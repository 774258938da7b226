package com.ys7.saas.common.core.util;

import android.text.TextUtils;

import com.ys7.saas.common.R;
import com.ys7.saas.tools.LibToolsSDK;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns a request error into a toast.
 */
public class ErrorDealer {

    /**
     * Network failures (no connection, timeout, unknown host) and HTTP error statuses get a fixed
     * text; any other error shows its own message, e.g. the server's message of a business error,
     * or a general failure text when it has none.
     */
    public static void toastError(Throwable e) {
        UIUtil.toast(getErrorMessage(e));
    }

    private static String getErrorMessage(Throwable e) {
        if (e instanceof IOException) {
            return getString(R.string.error_dealer_network_error);
        }
        if (e instanceof HttpException) {
            return getString(R.string.error_dealer_server_error);
        }
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        return getString(R.string.error_dealer_unknown_error);
    }

    private static String getString(int resId) {
        return LibToolsSDK.getInstance().getContext().getString(resId);
    }
}
