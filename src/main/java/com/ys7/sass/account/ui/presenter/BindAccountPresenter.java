/*
 * Runs the bind-account screen in two steps. sendAuthCode asks the server to send a verification
 * code and, on success, starts a 60-second countdown on the get-code button. bindAccount then
 * submits the account together with the code. The running countdown's subscription is kept in
 * timerDisposable, so starting a new countdown or calling cancelCountdown stops the old one. The
 * phone value passed to sendAuthCode is stored, and the send callback reads it to build its
 * confirmation toast.
 */
package com.ys7.sass.account.ui.presenter;

import android.text.BidiFormatter;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.sass.account.ui.contract.BindAccountContract;
import com.ys7.saas.common.core.util.EmailUtil;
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

public class BindAccountPresenter implements BindAccountContract.Presenter {
    private final BindAccountContract.View view;
    /**
     * Handle of the current countdown, set in onSubscribe; cancelCountdown disposes it and resets
     * it to null.
     */
    private Disposable timerDisposable;
    /**
     * Last value given to sendAuthCode. A second call made before the first response arrives
     * overwrites it, so the toast then shows the newer value.
     */
    private String phone;
    /**
     * Loaded once from resources; startCountdown formats it with the remaining seconds on every
     * tick.
     */
    private final String resendTextFormat;

    public BindAccountPresenter(BindAccountContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        this.resendTextFormat = view.getActivity().getResources().getString(R.string.ez_saas_account_register_get_code_again);
        this.view.setGetCodeEnabled(true);
    }

    @Override
    public void sendAuthCode(String phone) {
        // Stored so the asynchronous onNext below can read which number or address the code went
        // to.
        this.phone = phone;
        RegisterCheckRequest request= new RegisterCheckRequest();
        request.setPhone(phone);
        UserApi.senCode(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                ErrorDealer.toastError(e);
                // Re-enables the button after a failed request so the user can ask for a code
                // again.
                view.setGetCodeEnabled(true);
            }

            @Override
            public void onNext(LoginResponse loginResponse) {
                view.dismissWaitingDialog();
                if (loginResponse.succeed()) {
                    // Anything PhoneUtil does not accept as a mobile number is masked as an email
                    // address instead. unicodeWrap keeps the masked value's text direction intact
                    // when it is appended to a message in a right-to-left locale.
                    if(PhoneUtil.isMobileNumber(BindAccountPresenter.this.phone)){
                        ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_forget_password_auth_code_send)
                                + BidiFormatter.getInstance().unicodeWrap(PhoneUtil.formatPhone(BindAccountPresenter.this.phone)));
                    }else{
                        ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_forget_password_auth_code_send)
                                + BidiFormatter.getInstance().unicodeWrap(EmailUtil.formatEmail(BindAccountPresenter.this.phone)));
                    }
                    startCountdown(60);
                } else {
                    // A response that is not successful only shows the code-error toast, and no
                    // countdown starts.
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ys_common_captcha_code_err));
                }
            }
        });
    }

    /**
     * Cancels any previous timer first, so two intervals never write to the button text at once.
     * For seconds = 60, intervalRange emits 1 to 60, the first value at once and then one per
     * second, so the text runs 59, 58 … 0. Completion then re-enables the button and shows the
     * reload text.
     */
    private void startCountdown(int seconds) {
        cancelCountdown();
        view.setGetCodeEnabled(false);
        Observable.intervalRange(1, seconds, 0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Exception {
                        view.setGetCodeText(String.format(resendTextFormat, seconds - second));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.setGetCodeEnabled(true);
                        view.setGetCodeText(view.getActivity().getResources().getString(R.string.ez_saas_account_register_get_code_reload));
                    }
                })
                .subscribe(new YsCallback<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the Disposable lets cancelCountdown stop the timer early. In
                        // that case doOnComplete never runs, and the button keeps its disabled
                        // state and last text.
                        timerDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void start() {

    }

    @Override
    public void cancelCountdown() {
        // The null and isDisposed checks make repeated calls, or calls with no countdown running,
        // no-ops.
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    @Override
    public void bindAccount(String username, String code) {
        view.showWaitingDialog(null);
        view.hideSoftInput();
        RegisterCheckRequest request = new RegisterCheckRequest();
        request.setPhone(username);
        request.setCaptcha(code);
        UserApiSdk.bindAccount(request, new SaasCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                view.dismissWaitingDialog();
                ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_bind_success));
                view.onBindSuccess();
            }
            @Override
            public void onError(SaasError saasError) {
                // The code string is parsed before any branch, so it must be numeric. Code "0"
                // hands the wrapped exception to ErrorDealer. 60109 and 60110 show the wrong-code
                // toast, 60111 the expired-code toast, and any other value the generic bind
                // failure; for example, "60110" gives the wrong-code toast.
                int errorCodeLocal = Integer.valueOf( saasError.getCode() );
                if (saasError.getCode().equals("0")) {
                    ErrorDealer.toastError(saasError.getException());
                }else if(60109 == errorCodeLocal || 60110 == errorCodeLocal){
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_acth_code_err));
                }else if(60111 == errorCodeLocal){
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_acth_code_expire));
                }else {
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_bind_fail));
                }
                // The waiting dialog is dismissed after the toast in every branch.
                view.dismissWaitingDialog();
            }
        });
    }

}
