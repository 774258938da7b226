/*
 * Builds a fixed header map once per process from the app version, OS version, hardware code and
 * device model. Each caller then gets a copy with the per-request clientType, appId, Authorization
 * and clientCode added. buildYsHeadersMap is public and static, so other callers can reuse it, and
 * intercept applies it to each request through getCommonRequest.
 */
package com.ys7.saas.common.http.factory;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replaces the whole header set of each request with the map that buildYsHeadersMap makes, so
 * headers the original request carried are dropped.
 */
public class YsRequestInterceptor implements Interceptor {

    /**
     * Built once per process. The fixed entries never change, while the clientType, appId,
     * Authorization and clientCode entries are set on a per-call copy.
     */
    private static volatile Map<String, String> ysHeadersMap;

    /**
     * Double-checked locking: the volatile field is assigned only after the map is filled, so no
     * thread sees a half-built map.
     */
    public static Map<String, String> buildYsHeadersMap(String url) {
        if (ysHeadersMap == null) {
            synchronized (YsRequestInterceptor.class) {
                if (ysHeadersMap == null) {
                    Map<String, String> map = new HashMap<>();
                    String versionName = getVersionName(LibToolsSDK.getInstance().getContext());
                    map.put("clientVersion", versionName);
                    map.put("osVersion", Build.VERSION.RELEASE);
                    map.put("featureCode", HardwareUtil.getHardwareCode());
                    map.put("clientNo", "web_site");
                    map.put("customno", "oblatix_ykgj");
                    map.put("netType", "WIFI");
                    map.put("clientName", PrivacyMethod.model());
                    ysHeadersMap = map;
                }
            }
        }
        // The map is copied so that the per-call entries never leak into the shared map.
        Map<String, String> headers = new HashMap<>(ysHeadersMap);
        //应用灰度
        if (url.contains("api/client/user/gray/info")){
            headers.put("clientType", "71");
            headers.put("appId", "ys7");
        } else {
            headers.put("clientType", "3");
            headers.put("appId", "oblatix_ykgj");
        }
        // The token is read on each call, so a token change shows up on the next request without
        // rebuilding the cached map.
        headers.put("Authorization", "Bearer " + HttpCache.getInstance().getToken());
        headers.put("clientCode", HttpCache.getInstance().getClientCode());
        return headers;
    }

    private Request getCommonRequest(Request originRequest) {
        Request.Builder builder = originRequest.newBuilder();
        builder.headers(Headers.of(buildYsHeadersMap(originRequest.url().toString())));
        return builder.build();
    }

    /**
     * Returns an empty string when the package lookup fails, and that value then stays in the
     * cached map for the rest of the process.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = PrivacyMethod.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(getCommonRequest(chain.request()));
    }

}
