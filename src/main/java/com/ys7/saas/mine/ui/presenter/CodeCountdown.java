package com.ys7.saas.mine.ui.presenter;

import android.content.Context;

import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.mine.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * The verification-code screens' resend countdown: the get-code control is off for
 * COUNTDOWN_SECONDS, showing the seconds left, then comes back with the reload text. Starting
 * again restarts it.
 */
public class CodeCountdown {

    /** Seconds before another code may be asked for. */
    static final int COUNTDOWN_SECONDS = 60;

    private Disposable timerDisposable;

    public void start(final Context context, final Consumer<Boolean> setGetCodeEnabled, final Consumer<String> setGetCodeText) {
        cancel();
        try {
            setGetCodeEnabled.accept(false);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final String againFormat = context.getString(R.string.ez_saas_mine_get_code_again);
        Observable.intervalRange(1, COUNTDOWN_SECONDS, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(second -> setGetCodeText.accept(String.format(againFormat, COUNTDOWN_SECONDS - second)))
                .doOnComplete(() -> {
                    setGetCodeEnabled.accept(true);
                    setGetCodeText.accept(context.getString(R.string.ez_saas_mine_get_code_reload));
                })
                .subscribe(new YsCallback<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Long second) {

                    }
                });
    }

    public void cancel() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }
}
