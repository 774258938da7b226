/*
 * Declares version-upgrade and gray-config GET endpoints as a Retrofit interface. Each Observable
 * sends its request only when subscribed.
 */
package com.ys7.user_sdk.http.api;

import com.ys7.saas.common.http.response.ys.GrayConfigInfoResp;
import com.ys7.user_sdk.http.upgrade.ys.YsVersionResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YsService {

    /**
     * 升级
     */
    @GET("/api/client/upgrade/check")
    Observable<YsVersionResponse> queryGrayVersion(@Query("appType") String appType);

    /**
     * 升级
     */
    @GET("/v3/clients/version/lastest")
    Observable<YsVersionResponse> queryLastVersion();


    /**
     * The deviceSerial argument is sent under the grayTypes query key.
     */
    @GET("/api/client/user/gray/info")
    Observable<GrayConfigInfoResp> getGrayConfigInfo(@Query("grayTypes") String deviceSerial);

}
