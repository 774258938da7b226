package com.ys7.saas.common.http.response.ys;

import androidx.annotation.Keep;

/**
 * Status part shared by the ys responses. It holds no data field: each subclass declares its own
 * typed data, and Gson rejects a class whose hierarchy declares two fields named data.
 */
@Keep
public class YsBaseResponse {
    public Meta meta;

    /**
     * Success is meta.code 200; a missing meta is a failure.
     */
    public boolean succeed() {
        return meta != null && meta.code == 200;
    }

    @Keep
    public static class Meta {
        public int code;
        public String message;
    }
}
