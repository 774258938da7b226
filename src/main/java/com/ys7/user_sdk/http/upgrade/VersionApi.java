package com.ys7.user_sdk.http.upgrade;

import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.response.BusinessException;
import com.ys7.user_sdk.http.api.YsService;
import com.ys7.user_sdk.http.response.VersionInfo;
import com.ys7.user_sdk.http.upgrade.ys.YsVersionResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Version checks on YsService. The request runs on Schedulers.io() and the observer is called on
 * the Android main thread with the VersionInfo of a succeeded response; a failed response, or one
 * without data, reaches onError as a BusinessException with the server's meta code and message.
 */
public class VersionApi {

    /**
     * Checks the upgrade of the given app type.
     */
    public static void queryGrayVersion(String appType, Observer<VersionInfo> observer) {
        subscribe(RetrofitFactory.getInstance()
                .getYsService(YsService.class)
                .queryGrayVersion(appType), observer);
    }

    /**
     * Asks for the latest client version. The endpoint takes no parameter, so deviceId is not
     * sent.
     */
    public static void queryVersion(String deviceId, Observer<VersionInfo> observer) {
        subscribe(RetrofitFactory.getInstance()
                .getYsService(YsService.class)
                .queryLastVersion(), observer);
    }

    private static void subscribe(Observable<YsVersionResponse> request, Observer<VersionInfo> observer) {
        request.map(new Function<YsVersionResponse, VersionInfo>() {
                    @Override
                    public VersionInfo apply(YsVersionResponse response) throws Exception {
                        if (response.succeed() && response.data != null) {
                            return response.data;
                        }
                        if (response.meta != null) {
                            throw new BusinessException(response.meta.code, response.meta.message);
                        }
                        throw new BusinessException(0, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
