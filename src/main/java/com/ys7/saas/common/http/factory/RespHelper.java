package com.ys7.saas.common.http.factory;

/**
 * Holds the one callback that RequestInterceptor tells about every response: its HTTP code and
 * the request URL. A later set replaces the earlier callback; null removes it.
 */
public class RespHelper {
    private static volatile RespCallback sRespCallback;

    public interface RespCallback {
        void onResp(int code, String url);
    }

    public static void setRespCallback(RespCallback respCallback) {
        sRespCallback = respCallback;
    }

    public static RespCallback getRespCallback() {
        return sRespCallback;
    }
}
