/*
 * Wraps the two push status endpoints so that callers pass only a YsCallback. Each call runs on
 * the IO scheduler, and its events arrive on the Android main thread with no success check in
 * between.
 */
package com.ys7.saas.common.http.api.impl;

import com.ys7.saas.common.http.api.UserSwitchService;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.request.BaseRequest;
import com.ys7.saas.common.http.request.app.SetUserPushStatusRequest;
import com.ys7.saas.common.http.response.BaseResponse;
import com.ys7.saas.common.http.response.app.PushStatusResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UserSwitchApi {
    /**
     * Sends a new BaseRequest, so the caller gives no parameters; the callback itself must judge
     * whether the PushStatusResponse succeeded.
     */
    public static void queryUserPushStatus(YsCallback<PushStatusResponse> callback) {
        RetrofitFactory.getInstance().getService(UserSwitchService.class)
                .queryUserPushStatus(new BaseRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Unlike the query, the caller builds the request here. The BaseResponse is passed on
     * unchanged, and the callback decides whether it succeeded.
     */
    public static void setUserPushStatus(SetUserPushStatusRequest request, YsCallback<BaseResponse> callback) {
        RetrofitFactory.getInstance().getService(UserSwitchService.class)
                .setUserPushStatus(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
