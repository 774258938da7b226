/*
 * Drives a login screen that needs a one-time code: it requests a code for an account and
 * password, runs a 60-second resend countdown, then logs in with account, password and code.
 * sendSmsCode and login store their inputs in fields, and handleLoginResponse reads those fields
 * to save the account, so it must only run after login has set them. Only one countdown runs at a
 * time because startCountdown first disposes the previous subscription held in
 * countdownDisposable. Every callback reports back through the view: waiting dialog, toasts,
 * button state and the device-limit dialog.
 */
package com.ys7.sass.account.ui.presenter;

import android.text.BidiFormatter;
import android.text.TextUtils;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.dclog.remotecontrol.params.LoginEventParams;
import com.ys7.saas.common.core.event.AuthCodeErrorEvent;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.BusinessException;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.ui.contract.NoAuthDeviceContract;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.NoAuthDeviceGetSmsRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter half of NoAuthDeviceContract; it holds the view for its whole life and talks to the
 * network only through UserApi callbacks.
 */
public class NoAuthDevicePresenter implements NoAuthDeviceContract.Presenter {

    private final NoAuthDeviceContract.View view;
    /**
     * Subscription of the running countdown, kept so cancelCountdown and the next startCountdown
     * can stop it; null when none is running or after a cancel.
     */
    private Disposable countdownDisposable;

    /**
     * Format string for the countdown label, read once so each tick only formats a number.
     */
    private final String getCodeAgainText;

    /**
     * Account as typed, which may be a phone number or an email address; sendSmsCode reads it back
     * to mask it in the success toast.
     */
    private String phone;
    private String password;
    private String smsCode;

    /**
     * Registers itself with the view and reads a string resource, so view.getActivity() must be
     * non-null when the presenter is built.
     */
    public NoAuthDevicePresenter(NoAuthDeviceContract.View view) {
        this.view = view;
        view.setPresenter(this);
        getCodeAgainText = view.getActivity().getResources()
                .getString(R.string.ez_saas_account_register_get_code_again);
    }

    @Override
    public void sendSmsCode(final String phone, String password) {
        this.phone = phone;
        view.showWaitingDialog(null);
        NoAuthDeviceGetSmsRequest smsRequest = new NoAuthDeviceGetSmsRequest();
        smsRequest.setPhone(phone);
        // Only the MD5 hash of the password is sent, the same hashing that login uses.
        smsRequest.setPassword(MD5Util.md5(password));
        UserApi.noAuthDeviceLoginSendCode(smsRequest, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                // Re-enables the get-code button on any failure so the user can request again.
                view.setGetCodeEnabled(true);
                if (e instanceof BusinessException) {
                    BusinessException ex = (BusinessException) e;
                    int errorCode = ex.getErrorCode();
                    // For these two business codes the server message is shown as is; other
                    // business errors and non-business errors go through ErrorDealer.
                    if (errorCode == 60028 || errorCode == 60402){
                        ToastUtils.toast(ex.getMessage());
                    } else{
                        ErrorDealer.toastError(e);
                    }
                }else{
                    ErrorDealer.toastError(e);
                }
            }

            @Override
            public void onNext(LoginResponse response) {
                view.dismissWaitingDialog();
                // A response that reaches onNext but is not succeed() is reported as a
                // wrong-captcha toast, and no countdown starts.
                if (response.succeed()) {
                    // Picks the masking for the destination: a mobile number goes through
                    // formatPhone, anything else is treated as an email and masked with hideEmail.
                    // unicodeWrap keeps the masked value's text direction intact when the sentence
                    // before it is right-to-left.
                    if (PhoneUtil.isMobileNumber(NoAuthDevicePresenter.this.phone)) {
                        ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_set_password_send) + BidiFormatter.getInstance().unicodeWrap(PhoneUtil.formatPhone(NoAuthDevicePresenter.this.phone)));
                    } else {
                        ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_set_password_send) + BidiFormatter.getInstance().unicodeWrap(EmailUtil.hideEmail(NoAuthDevicePresenter.this.phone)));
                    }
                    startCountdown(60);
                } else {
                    ToastUtils.toast(view.getActivity().getResources()
                            .getString(R.string.ys_common_captcha_code_err));
                }
            }
        });
    }

    /**
     * Disables the get-code button and counts down once per second, re-enabling it at the end.
     * intervalRange(1, timeTotal, 0, 1 s) emits 1..timeTotal, the first value at once, so with 60
     * the label shows 59, 58 … 0 over 60 ticks before completion. Ticks are produced on the io
     * scheduler but the view is updated on the main thread.
     */
    private void startCountdown(final int timeTotal) {
        cancelCountdown();
        view.setGetCodeEnabled(false);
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
                        // The disposable comes from onSubscribe, not from subscribe's return
                        // value, because subscribing with an Observer returns nothing.
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    @Override
    public void cancelCountdown() {
        // Disposing stops further ticks without running the doOnComplete step, so a cancelled
        // countdown leaves the button text and state as they were.
        if (null != countdownDisposable && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    public void login(String phoneNumber, String psw, String captcha) {
        // Kept for handleLoginResponse, which saves the account and password, and compares them in
        // the 60108 case.
        phone = phoneNumber;
        password = psw;
        smsCode = captcha;

        view.showWaitingDialog(null);
        // Hides the keyboard so the waiting dialog and any toast are not covered.
        this.view.hideKeyboard();
        String passwordMD5 = MD5Util.md5(psw);
        LoginRequest request = new LoginRequest();
        request.setPhone(phoneNumber);
        request.setPassword(passwordMD5);
        request.setSmsCode(captcha);
        UserApi.login(request, new YsCallback<AccountBaseResponse<LoginInfo>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                if (e instanceof BusinessException) {
                    // Code 60400 opens the device-limit dialog instead of a toast; every error
                    // path also sends a failed-login event to RemoteControlEvent with a fixed
                    // message.
                    if (((BusinessException) e).getErrorCode() == 60400){
                        view.showDeviceLimitDialog();
                        RemoteControlEvent.sendAppLoginEvent(new LoginEventParams(false,"","登录设备数量超限"));
                    }else {
                        RemoteControlEvent.sendAppLoginEvent(new LoginEventParams(false,"","登录失败"));
                        ErrorDealer.toastError(e);
                    }
                } else{
                    RemoteControlEvent.sendAppLoginEvent(new LoginEventParams(false,"","登录失败"));
                    ErrorDealer.toastError(e);
                }
            }

            @Override
            public void onNext(AccountBaseResponse<LoginInfo> loginInfo) {
                view.dismissWaitingDialog();
                handleLoginResponse(loginInfo, "");
            }
        });
    }


    @Override
    public void start() {
    }

    /**
     * Maps the login response to UI actions: success saves the account, the hashed password and
     * the login info, then closes the screen; failure branches on meta.code. A missing meta is
     * ignored silently. thirdToken is not read here.
     */
    private void handleLoginResponse(AccountBaseResponse<LoginInfo> loginInfo, String thirdToken) {
        if (loginInfo == null) {
            view.showToast(R.string.account_login_failed);
            return;
        } else {
            if (loginInfo.succeed()) {
                view.showToast(R.string.account_login_succeed);
                MMKVUtil.setGlobalAccount(phone);
                // The stored password is hashed again from the plain field, matching what was sent
                // in the request.
                MMKVUtil.setGlobalAccountPassword(MD5Util.md5(password));

                AccountManager.saveLoginInfo(loginInfo);
                view.finish();
            } else {
                AccountBaseResponse.Meta meta = loginInfo.meta;
                if (meta == null) return;
                int code = meta.code;
                String msg = meta.message;
                if (60106 == code) {
                    view.showToast(msg);
                } else if (60111== code || 60110 == code) {
                    view.showToast(loginInfo.meta.message);
                    EventBus.getDefault().post(new AuthCodeErrorEvent());
                } else if (60109 == code) {
                    view.showToast(msg);
                    EventBus.getDefault().post(new AuthCodeErrorEvent());
                } else if (60108 == code) {
                    // For 60108 the toast text depends on whether the password equals the account
                    // string.
                    if (TextUtils.equals(password, phone)) {
                        view.showToast(R.string.ez_saas_account_login_fail_txt2);
                    } else {
                        view.showToast(R.string.ez_saas_account_login_fail_txt);
                    }
                }else if (60101 == code) {
                    // nothing is done for this code
                }else if (60102 == code) {
                    view.showDeviceLimitDialog();
                } else if ( 60107 == code){
                    view.showLoginRestrictedTip();
                } else {
                    // Any other code shows the server message, or a generic failed-login string
                    // when that message is null or empty.
                    if(!TextUtils.isEmpty(msg)){
                        view.showToast(loginInfo.meta.message);
                    }
                    else{
                        view.showToast(R.string.account_login_failed);
                    }
                }
            }
        }
    }
}
