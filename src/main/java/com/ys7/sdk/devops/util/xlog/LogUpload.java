/*
 * Posts one file as a multipart form with the appId, the configured appKey and the file part. The
 * request goes to the upload path on HttpCache's host, and the call runs synchronously on a single
 * shared OkHttpClient.
 */
package com.ys7.sdk.devops.util.xlog;

import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.sdk.devops.DevOps;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 把文件上传到日志平台：multipart POST，字段 appId、appKey（DevOps 配置的）和 file。
 */
public class LogUpload {

    /**
     * On the app's own server (HttpCache's host, which the server setting decides).
     */
    private static final String UPLOAD_PATH = "/api/log/upload";

    /**
     * One client is reused across uploads, so its connection pool is shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 同步上传，不能在主线程调用
     *
     * @return 服务器是否返回成功
     */
    public static boolean upload(String fileName, String contentType, File file, String appId) {
        // Sends an empty appKey when there is no config or the config has no key.
        String appKey = DevOps.getConfig() == null || DevOps.getConfig().getAppKey() == null ? "" : DevOps.getConfig().getAppKey();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("appId", appId)
                .addFormDataPart("appKey", appKey)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(contentType), file))
                .build();
        Request request = new Request.Builder().url(HttpCache.getInstance().getHost() + UPLOAD_PATH).post(body).build();
        // Success means a 2xx status. try-with-resources closes the response.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            // Failures go only to logcat, not to YLog.
            android.util.Log.e("LogUpload", "upload " + fileName, e);
            return false;
        }
    }
}
