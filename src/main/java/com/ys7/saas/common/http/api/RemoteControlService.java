/*
 * Declares two Retrofit POST endpoints that log the start and the end of remote control. Each
 * takes its own request body and emits an AccountBaseResponse through an RxJava Observable.
 */
package com.ys7.saas.common.http.api;

import com.ys7.saas.common.http.request.UploadEndLogRequest;
import com.ys7.saas.common.http.request.UploadStartLogRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RemoteControlService {

    @POST("/api/remote/tool/log/control/start")
    Observable<AccountBaseResponse> uploadStartLog(@Body UploadStartLogRequest request);

    @POST("/api/remote/tool/log/control/end")
    Observable<AccountBaseResponse> uploadEndLog(@Body UploadEndLogRequest request);
}
