/*
 * Adds one private platform field to BaseRequest, set only by the constructor.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 敏感应用列表，按平台查询，如 "Android"
 */
public class GetSensitiveAppListRequest extends BaseRequest {
    private String platform;

    public GetSensitiveAppListRequest(String platform) {
        this.platform = platform;
    }
}
