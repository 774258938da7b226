/*
 * Sends a new GetPermissionRequest on the IO scheduler and delivers the PermissionResponse to the
 * caller's Observer on the Android main thread.
 */
package com.ys7.saas.common.http.api.impl;

import com.ys7.saas.common.http.api.PermissionService;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.request.app.GetPermissionRequest;
import com.ys7.saas.common.http.response.app.PermissionResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PermissionApi {
    public static void getPermissionList(Observer<PermissionResponse> callback) {
        // The Observer is subscribed directly, so no success check happens here; the caller must
        // inspect the response and handle onError itself.
        RetrofitFactory.getInstance().getService(PermissionService.class)
                .getPermissionList(new GetPermissionRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
