/*
 * Registers an account with phone, password and captcha, then logs straight in with the same
 * values. register stores its inputs in fields that loginAfterRegister reads, so the login only
 * runs after a successful register. A successful login saves the account, hashed password and
 * login info and closes the screen; a failed login closes the tracked activities and opens the
 * login page. sendCaptcha only records the phone and runs the same 60-second resend countdown used
 * elsewhere.
 */
package com.ys7.sass.account.ui.presenter;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.ui.contract.SetPasswordContract;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.LoginRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 设置密码
 */
public class SetPasswordPresenter implements SetPasswordContract.Presenter {

    private final SetPasswordContract.View view;

    /**
     * Subscription of the running countdown; cleared by cancelCountdown so a later start does not
     * dispose it twice.
     */
    private Disposable countdownDisposable;

    private final String getCodeAgainText;

    /**
     * Set by register and read by loginAfterRegister for the follow-up login request.
     */
    private String phone;
    private String password;
    private String captcha;

    public SetPasswordPresenter(SetPasswordContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        getCodeAgainText = view.getActivity().getResources()
                .getString(R.string.ez_saas_account_register_get_code_again);
    }

    @Override
    public void start() {}

    /**
     * Runs only from register's success path and relies on phone, password and captcha already set
     * there.
     */
    private void loginAfterRegister() {
        view.showWaitingDialog(null);
        String passwordMD5 = MD5Util.md5(password);
        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        request.setPassword(passwordMD5);
        request.setCaptcha(captcha);
        UserApi.login(request, new YsCallback<AccountBaseResponse<LoginInfo>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ErrorDealer.toastError(e);
                view.dismissWaitingDialog();
                // A failed login clears the stored clientCode value.
                SPUtil.putString("clientCode","");
            }

            @Override
            public void onNext(AccountBaseResponse<LoginInfo> response) {
                view.dismissWaitingDialog();
                if (response.succeed()){
                    MMKVUtil.setGlobalAccount(phone);
                    MMKVUtil.setGlobalAccountPassword(MD5Util.md5(password));
                    AccountManager.saveLoginInfo(response);
                    view.finish();
                }else{
                    // A login that answers but is not succeed() closes the activities tracked by
                    // LifecycleList and this screen, then routes to the login page through the
                    // ARouter service at the path "/LoginService/Login".
                    LifecycleList.killActivity();
                    view.finish();
                    ARouterServiceProvider.provide(AccountNavigator.LoginService.class, "/LoginService/Login").toLogin();
                }

            }
        });
    }

    @Override
    public void sendCaptcha(String phone) {
        // No request is made here; the button is disabled and the countdown starts at once, for
        // example 60 gives labels 59 down to 0.
        view.setGetCodeEnabled(false);
        this.phone = phone;
        startCountdown(60);
    }

    private void startCountdown(final int timeTotal) {
        cancelCountdown();
        view.setGetCodeEnabled(false);
        // intervalRange emits 1..timeTotal with the first value immediate, so the label shows
        // timeTotal minus the tick and reaches 0 on the last tick before completion re-enables the
        // button.
        Observable.intervalRange(1, timeTotal, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        view.setGetCodeText(String.format(getCodeAgainText, timeTotal - time));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.setGetCodeEnabled(true);
                        view.setGetCodeText(view.getActivity().getResources()
                                .getString(R.string.ez_saas_account_register_get_code_reload));
                    }
                })
                .subscribe(new YsCallback<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    @Override
    public void register(String phone, String password, String captcha) {
        this.phone = phone;
        this.password = password;
        this.captcha = captcha;
        // The keyboard is hidden before the waiting dialog appears.
        this.view.hideSoftKeyboard();
        view.showWaitingDialog(null);
        String passwordMD5 = MD5Util.md5(password);
        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        request.setPassword(passwordMD5);
        request.setCaptcha(captcha);
        UserApi.register(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ErrorDealer.toastError(e);
                view.dismissWaitingDialog();
            }

            @Override
            public void onNext(LoginResponse response) {
                view.dismissWaitingDialog();
                if (response.succeed()) {
                    ToastUtils.toast(view.getActivity().getResources()
                            .getString(R.string.ez_saas_account_register_success));
                    // Tokens from the register response are stored in HttpCache before the
                    // follow-up login starts.
                    HttpCache.getInstance().setUserTokens(response);
                    loginAfterRegister();
                }else{
                    // On failure the server message is shown when present; otherwise a fixed
                    // fallback string is used.
                    if (response != null && response.meta != null && response.meta.message != null){
                        ToastUtils.toast(response.meta.message);
                    }else{
                        ToastUtils.toast("服务器错误");
                    }
                }
            }
        });
    }

    @Override
    public void cancelCountdown() {
        // Disposing stops the ticks without running the completion step, so the button is not
        // re-enabled by a cancel.
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

}
