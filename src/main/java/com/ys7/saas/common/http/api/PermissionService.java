/*
 * Declares a Retrofit POST endpoint that sends a permission request body and emits the parsed menu
 * permission response as an RxJava Observable.
 */
package com.ys7.saas.common.http.api;

import com.ys7.saas.common.http.request.app.GetPermissionRequest;
import com.ys7.saas.common.http.response.app.PermissionResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PermissionService {
    @POST("/api/user/member/app/menu/info")
    Observable<PermissionResponse> getPermissionList(@Body GetPermissionRequest request);
}
