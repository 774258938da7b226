/*
 * Carries the refresh token that is traded for a new session; it is null until set.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

public class RefreshTokenRequest extends BaseRequest {
    private String refreshToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
