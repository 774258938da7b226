package com.ys7.user_sdk.http.api.impl;

import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.response.ys.GrayConfigInfoResp;
import com.ys7.user_sdk.http.api.YsService;

import io.reactivex.Observable;

/**
 * Calls on YsService. The stream is returned as is, so the caller picks the schedulers and
 * subscribes.
 */
public class YsApi {

    /**
     * @param grayTypes the gray config keys, joined with commas
     */
    public static Observable<GrayConfigInfoResp> queryGrayConfigInfos(String grayTypes) {
        return RetrofitFactory.getInstance()
                .getYsService(YsService.class)
                .getGrayConfigInfo(grayTypes);
    }
}
