/*
 * Adds a typed data field to YsBaseResponse so an upgrade check's body maps straight to
 * VersionInfo.
 */
package com.ys7.user_sdk.http.upgrade.ys;

import androidx.annotation.Keep;

import com.ys7.saas.common.http.response.ys.YsBaseResponse;
import com.ys7.user_sdk.http.response.VersionInfo;

/**
 * 升级检查响应对象
 */
@Keep
public class YsVersionResponse extends YsBaseResponse {
    /**
     * This is null when the body has no data, and VersionApi then reports an error instead of
     * passing it on.
     */
    public VersionInfo data;
}
