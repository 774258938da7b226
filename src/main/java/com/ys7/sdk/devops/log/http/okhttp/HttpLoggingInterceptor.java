package com.ys7.sdk.devops.log.http.okhttp;

import com.ys7.saas.tools.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Logs each call through LogUtils: the request line with its body size, then the response code,
 * URL, time taken and body size, or the failure. Headers and bodies are not written, since they
 * carry tokens.
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        LogUtils.d(TAG, "--> " + request.method() + " " + request.url()
                + (requestBody == null ? "" : " (" + requestBody.contentLength() + "-byte body)"));

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogUtils.e(TAG, "<-- HTTP FAILED " + request.url() + ": " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody == null ? -1 : responseBody.contentLength();
        LogUtils.d(TAG, "<-- " + response.code()
                + (response.message().isEmpty() ? "" : " " + response.message())
                + " " + response.request().url() + " (" + tookMs + "ms"
                + (contentLength == -1 ? "" : ", " + contentLength + "-byte body") + ")");
        return response;
    }
}
