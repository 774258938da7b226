package com.ys7.saas.common.http.callback;

import com.ys7.saas.tools.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer base for request streams: subclasses implement onNext and override the other methods
 * only when they need them. By default the subscription is not kept, an error is only logged and
 * completion does nothing.
 */
public abstract class YsCallback<T> implements Observer<T> {
    private static final String TAG = "YsCallback";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e(TAG, "onError: " + e, e);
    }

    @Override
    public void onComplete() {
    }
}
