/*
 * sendSmsCode runs two requests in a row, a registration check and then the code send, and keeps
 * the waiting dialog up across both. A sent code starts a 60-second countdown on the get-code
 * button. register hashes the password, stores the returned tokens and then logs in; any login
 * failure closes the screen and opens the login page. The countdown disposable is the only state
 * kept between calls, and destroy must be called to stop it.
 */
package com.ys7.sass.account.ui.presenter;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.ui.contract.RegisterContract;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Account upgrade: checks that the phone is not registered yet, sends it an SMS code, registers
 * phone, password and code and then logs in with them.
 */
public class RegisterPresenter implements RegisterContract.Presenter {

    private final RegisterContract.View view;
    private Disposable countdownDisposable;
    private final String getCodeAgainText;

    public RegisterPresenter(RegisterContract.View view) {
        this.view = view;
        // Hands itself to the view at once, so the view can call the presenter as soon as this
        // constructor returns.
        this.view.setPresenter(this);
        // Read once: a format string whose placeholder takes the seconds left.
        getCodeAgainText = view.getActivity().getResources()
                .getString(R.string.ez_saas_account_register_get_code_again);
    }

    @Override
    public void start() {
    }

    @Override
    public void sendSmsCode(final String phone) {
        if (!PhoneUtil.isMobileNumber(phone)) {
            view.showToast(R.string.ez_saas_account_phone_format_error);
            return;
        }
        // Disabled before the requests so that repeated taps cannot start a second send. Every
        // failure path below enables it again.
        view.setGetCodeEnabled(false);
        view.showWaitingDialog(null);
        final RegisterCheckRequest request = new RegisterCheckRequest();
        request.setPhone(phone);
        UserApi.registerCheck(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                view.setGetCodeEnabled(true);
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                // A failed check shows the account-exists hint, and no code is sent.
                if (!response.succeed()) {
                    view.dismissWaitingDialog();
                    view.setGetCodeEnabled(true);
                    view.setAccountExistVisible(true);
                    return;
                }
                view.setAccountExistVisible(false);
                // Reuses the same request, so the code goes to the number that was just checked.
                UserApi.senCode(request, new YsCallback<LoginResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.dismissWaitingDialog();
                        view.setGetCodeEnabled(true);
                        ErrorDealer.toastError(e);
                    }

                    @Override
                    public void onNext(LoginResponse sent) {
                        view.dismissWaitingDialog();
                        if (sent.succeed()) {
                            view.showToast(view.getActivity().getString(R.string.ez_saas_account_set_password_send)
                                    + PhoneUtil.formatPhone(phone));
                            // While the countdown runs the button stays disabled, and it is
                            // enabled again only when the countdown completes.
                            startCountdown(60);
                        } else {
                            view.setGetCodeEnabled(true);
                            view.showToast(R.string.ys_common_captcha_code_err);
                        }
                    }
                });
            }
        });
    }

    private void startCountdown(final int timeTotal) {
        // Cancels any running countdown first, so two countdowns never update the same button.
        cancelCountdown();
        view.setGetCodeEnabled(false);
        // Emits 1 to timeTotal, the first at once and then one per second. With 60, the text reads
        // 59 first, then 58, down to 0 on the sixtieth tick, and completion enables the button
        // with the reload text.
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
                        // Kept so that cancelCountdown and destroy can stop it.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    private void cancelCountdown() {
        // Only a live disposable is disposed and cleared. A finished one stays in the field, and
        // this check skips it next time.
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void register(final String phone, final String password, String captcha, String extra) {
        // Hides any code-wrong hint from an earlier attempt before sending.
        view.setCodeWrongVisible(false);
        view.showWaitingDialog(null);
        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        // The server gets the MD5 of the password, not the typed text.
        request.setPassword(MD5Util.md5(password));
        request.setCaptcha(captcha);
        UserApi.register(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                view.dismissWaitingDialog();
                if (response.succeed()) {
                    view.showToast(R.string.ez_saas_account_register_success);
                    // Tokens from registration are stored before the login call. login gets the
                    // plain password and hashes it itself, so each request carries it hashed
                    // exactly once.
                    HttpCache.getInstance().setUserTokens(response);
                    login(phone, password);
                    return;
                }
                // A missing meta reads as code 0, which shows nothing. These three codes show the
                // code-wrong hint; any other code shows its server message if there is one.
                int code = response.meta == null ? 0 : response.meta.code;
                if (60109 == code || 60110 == code || 60111 == code) {
                    view.setCodeWrongVisible(true);
                } else if (response.meta != null && response.meta.message != null) {
                    view.showToast(response.meta.message);
                }
            }
        });
    }

    private void login(final String phone, final String password) {
        view.showWaitingDialog(null);
        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        request.setPassword(MD5Util.md5(password));
        // The account already exists at this point, so any error or unsuccessful answer closes
        // this screen and opens the login page instead.
        UserApi.login(request, new YsCallback<AccountBaseResponse<LoginInfo>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                toLogin();
            }

            @Override
            public void onNext(AccountBaseResponse<LoginInfo> response) {
                view.dismissWaitingDialog();
                if (response != null && response.succeed()) {
                    // The account and the hashed password are stored through MMKVUtil, together
                    // with the login info, before the screen closes.
                    MMKVUtil.setGlobalAccount(phone);
                    MMKVUtil.setGlobalAccountPassword(MD5Util.md5(password));
                    AccountManager.saveLoginInfo(response);
                    view.finish();
                } else {
                    toLogin();
                }
            }
        });
    }

    @Override
    public void toLogin() {
        // Closes this screen first, then asks the login service to open the login page.
        view.finish();
        ARouterServiceProvider.provide(AccountNavigator.LoginService.class, AccountNavigator.AccountService.LOGIN).toLogin();
    }

    /** The program has no customer-service page: nothing opens. */
    @Override
    public void gotoCustomerService() {
    }

    @Override
    public void destroy() {
        // Stops the countdown so it no longer updates a view that has gone away.
        cancelCountdown();
    }
}
