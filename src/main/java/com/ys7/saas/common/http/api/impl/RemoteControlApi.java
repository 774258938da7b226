/*
 * Sends the start and end log requests for remote control and turns each reply into a SaasCallback
 * outcome. Both methods run the Retrofit call on the IO scheduler and switch to the main thread.
 * Each subscribes a YsCallback whose onNext and onError lead to callback.onSuccess or
 * callback.onError. A reply counts as success only when it is non-null and succeed() is true.
 * Every other reply, and any stream error, reaches the caller as a SaasError.
 */
package com.ys7.saas.common.http.api.impl;

import com.ys7.saas.common.http.api.RemoteControlService;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.request.UploadEndLogRequest;
import com.ys7.saas.common.http.request.UploadStartLogRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RemoteControlApi {

    /**
     * Reports the end log with the caller's request as given; the callback always runs on the main
     * thread.
     */
    public static void uploadEndLog(final UploadEndLogRequest request, final SaasCallback<AccountBaseResponse> callback) {
        RetrofitFactory.getInstance().getService(RemoteControlService.class)
                .uploadEndLog(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse>(){
                    // Network and parsing failures arrive here, and the SaasError carries only the
                    // Throwable, with no code or message set.
                    @Override
                    public void onError(Throwable e) {
                        SaasError error = new SaasError();
                        error.setException(e);
                        callback.onError(error);
                    }

                    @Override
                    public void onNext(AccountBaseResponse response) {
                        // Example: a reply where succeed() is false and meta.code is 401 becomes a
                        // SaasError with code "401" and meta.message as its text.
                        if (response != null && response.succeed()) {
                            callback.onSuccess(response);
                        } else {
                            SaasError error = new SaasError();
                            // A null reply still counts as a failure, but its error gets neither a
                            // message nor a code.
                            if(response != null) {
                                error.setErrorMessage(response.meta.message);
                                error.setCode("" + response.meta.code);
                                callback.onError(error);
                            }else{
                                callback.onError(error);
                            }
                        }
                    }
                });
    }

    /**
     * Works like uploadEndLog, with the same success test and error mapping, but calls the start
     * endpoint.
     */
    public static void uploadStartLog(final UploadStartLogRequest request, final SaasCallback<AccountBaseResponse> callback) {
        RetrofitFactory.getInstance().getService(RemoteControlService.class)
                .uploadStartLog(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse>() {
                    // As in uploadEndLog, a stream error reaches the caller with only the
                    // exception set.
                    @Override
                    public void onError(Throwable e) {
                        SaasError error = new SaasError();
                        error.setException(e);
                        callback.onError(error);
                    }

                    @Override
                    public void onNext(AccountBaseResponse response) {
                        if (response != null && response.succeed()) {
                            callback.onSuccess(response);
                        } else {
                            // Failed replies are mapped exactly as in uploadEndLog: meta.code is
                            // turned into a string code, and a null reply gives an empty error.
                            SaasError error = new SaasError();
                            if(response != null) {
                                error.setErrorMessage(response.meta.message);
                                error.setCode("" + response.meta.code);
                                callback.onError(error);
                            }else{
                                callback.onError(error);
                            }
                        }
                    }
                });
    }
}
