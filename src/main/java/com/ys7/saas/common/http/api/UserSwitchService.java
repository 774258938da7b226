/*
 * Declares Retrofit endpoints to read and to update a user's push status. The query sends a plain
 * BaseRequest and gets a PushStatusResponse. The update sends a SetUserPushStatusRequest and gets
 * a generic BaseResponse.
 */
package com.ys7.saas.common.http.api;

import com.ys7.saas.common.http.request.BaseRequest;
import com.ys7.saas.common.http.request.app.SetUserPushStatusRequest;
import com.ys7.saas.common.http.response.BaseResponse;
import com.ys7.saas.common.http.response.app.PushStatusResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserSwitchService {
    @POST("/api/msg/user/free/info")
    Observable<PushStatusResponse> queryUserPushStatus(@Body BaseRequest request);

    @POST("/api/msg/user/free/update")
    Observable<BaseResponse> setUserPushStatus(@Body SetUserPushStatusRequest request);
}
