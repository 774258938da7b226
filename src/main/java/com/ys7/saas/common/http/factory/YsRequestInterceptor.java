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
 * Replaces the whole header set of each request with the shared map, so headers the original
 * request carried are dropped.
 */
public class YsRequestInterceptor implements Interceptor {

    /**
     * Built once per process. The fixed entries never change, while the clientType, appId,
     * Authorization and clientCode entries are overwritten on every call.
     */
    private static Map<String, String> ysHeadersMap;

    public static Map<String, String> buildYsHeadersMap(String url) {
        if (ysHeadersMap == null) {
            synchronized (YsRequestInterceptor.class) {
                if (ysHeadersMap == null) {
                    ysHeadersMap = new HashMap<>();
                    String versionName = getVersionName(LibToolsSDK.getInstance().getContext());
                    ysHeadersMap.put("clientVersion", versionName);
                    ysHeadersMap.put("osVersion", Build.VERSION.RELEASE);
                    ysHeadersMap.put("featureCode", HardwareUtil.getHardwareCode());
                    ysHeadersMap.put("clientNo", "web_site");
                    ysHeadersMap.put("customno", "oblatix_ykgj");
                    ysHeadersMap.put("netType", "WIFI");
                    ysHeadersMap.put("clientName", PrivacyMethod.model());
                }
            }
        }
        //应用灰度
        if (url.contains("api/client/user/gray/info")){
            ysHeadersMap.put("clientType", "71");
            ysHeadersMap.put("appId", "ys7");
        } else {
            ysHeadersMap.put("clientType", "3");
            ysHeadersMap.put("appId", "oblatix_ykgj");
        }
        // Read on every call so a refreshed token is picked up.
        ysHeadersMap.put("Authorization", "Bearer " + HttpCache.getInstance().getToken());
        ysHeadersMap.put("clientCode", HttpCache.getInstance().getClientCode());
        return ysHeadersMap;
    }

    private Request getCommonRequest(Request originRequest) {
        Request.Builder builder = originRequest.newBuilder();
        // Headers.of rejects null values, so every entry in the map must be non-null.
        builder.headers(Headers.of(buildYsHeadersMap(originRequest.url().toString())));
        return builder.build();
    }

    /**
     * Returns "" when the package info cannot be found.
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
