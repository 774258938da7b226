package com.ys7.saas.mine.ui.presenter;

import android.text.BidiFormatter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.ui.contract.AccountAuthCodeContract;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AccountAutnCodePresenter implements AccountAuthCodeContract.Presenter {

    /** Seconds before another code may be asked for. */
    static final int COUNTDOWN_SECONDS = 60;

    private final AccountAuthCodeContract.View view;
    private Disposable timerDisposable;

    public AccountAutnCodePresenter(AccountAuthCodeContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getAuthCode(final String account) {
        view.showWaitingDialog();
        view.setGetCodeEnabled(false);
        RegisterCheckRequest request = new RegisterCheckRequest();
        request.setPhone(account);
        UserApi.senCode(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                view.setGetCodeEnabled(true);
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                view.dismissWaitingDialog();
                if (response != null && response.succeed()) {
                    String shown = PhoneUtil.isMobileNumber(account) ? PhoneUtil.formatPhone(account) : EmailUtil.formatEmail(account);
                    ToastUtils.toast(view.getActivity().getString(R.string.ez_saas_mine_auth_code_send)
                            + BidiFormatter.getInstance().unicodeWrap(shown));
                    startCountdown();
                } else {
                    view.setGetCodeEnabled(true);
                    ToastUtils.toast(response != null ? response.msg : null);
                }
            }
        });
    }

    @Override
    public void verifyAuthCode(String account, String code, final String accountType) {
        view.hideKeyboard();
        view.showWaitingDialog();
        UserApiSdk.checkAccount(account, code, new SaasCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                view.dismissWaitingDialog();
                // "1": the verified account goes on to change its phone, "2": its e-mail.
                ARouter.getInstance().build("2".equals(accountType) ? "/mie/ModifyEmailActivity" : "/mie/ModifyPhoneActivity")
                        .navigation();
                view.onAuthComplete();
            }

            @Override
            public void onError(SaasError error) {
                view.dismissWaitingDialog();
                toastCodeError(view.getActivity(), error);
            }
        });
    }

    /**
     * A wrong code (60109) and a code no longer valid (60111) have their own texts; a failed
     * request says why; any other refusal shows the server's message.
     */
    static void toastCodeError(android.app.Activity activity, SaasError error) {
        if ("0".equals(error.getCode())) {
            ErrorDealer.toastError(error.getException());
        } else if ("60109".equals(error.getCode())) {
            ToastUtils.toast(activity.getString(R.string.ez_saas_mine_auth_code_err));
        } else if ("60111".equals(error.getCode())) {
            ToastUtils.toast(activity.getString(R.string.ez_saas_mine_auth_code_expire));
        } else {
            ToastUtils.toast(error.getErrorMessage());
        }
    }

    private void startCountdown() {
        cancelCountdown();
        view.setGetCodeEnabled(false);
        final String againFormat = view.getActivity().getString(R.string.ez_saas_mine_get_code_again);
        Observable.intervalRange(1, COUNTDOWN_SECONDS, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Exception {
                        view.setGetCodeText(String.format(againFormat, COUNTDOWN_SECONDS - second));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.setGetCodeEnabled(true);
                        view.setGetCodeText(view.getActivity().getString(R.string.ez_saas_mine_get_code_reload));
                    }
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

    private void cancelCountdown() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }
}
