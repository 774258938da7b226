package com.ys7.user_sdk.http.api;

import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.user_sdk.http.request.RefreshTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The token refresh as a blocking Call, for UserApi.refreshTokenSync; same endpoint as
 * UserService.refreshToken.
 */
public interface RefreshTokenService {

    @POST("/api/user/account/refresh/token")
    Call<LoginResponse> refreshToken(@Body RefreshTokenRequest request);
}
