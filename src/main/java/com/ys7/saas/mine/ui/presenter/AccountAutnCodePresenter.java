/*
 * Verifies an account by a code before a phone or e-mail change. getAuthCode sends the code
 * through UserApi.senCode, and verifyAuthCode checks it through UserApiSdk.checkAccount and then
 * opens the matching change screen. The view's setGetCodeEnabled and setGetCodeText drive the
 * resend button, through a CodeCountdown the presenter owns. The static toastCodeError maps a
 * SaasError to a toast and is also used by the cancellation and password screens.
 */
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

public class AccountAutnCodePresenter implements AccountAuthCodeContract.Presenter {

    private final AccountAuthCodeContract.View view;
    private final CodeCountdown countdown = new CodeCountdown();

    public AccountAutnCodePresenter(AccountAuthCodeContract.View view) {
        this.view = view;
        // The constructor is the only place where the view and presenter are joined to each other.
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getAuthCode(final String account) {
        view.showWaitingDialog();
        // Turned off before the request so repeat taps don't send twice; each branch below
        // re-enables it or hands it to the countdown.
        view.setGetCodeEnabled(false);
        RegisterCheckRequest request = new RegisterCheckRequest();
        // The account goes into the phone field whether it is a mobile number or an e-mail
        // address.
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
                    // The account is shown in its own form: a mobile number is formatted by
                    // PhoneUtil, and anything else by EmailUtil.formatEmail.
                    String shown = PhoneUtil.isMobileNumber(account) ? PhoneUtil.formatPhone(account) : EmailUtil.formatEmail(account);
                    ToastUtils.toast(view.getActivity().getString(R.string.ez_saas_mine_auth_code_send)
                            + BidiFormatter.getInstance().unicodeWrap(shown));
                    countdown.start(view.getActivity(), view::setGetCodeEnabled, view::setGetCodeText);
                } else {
                    view.setGetCodeEnabled(true);
                    // A refused send shows the response's msg text, and the button is already
                    // usable again.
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
                // Called after navigation, in line with the contract's meaning that the change
                // screen has already opened.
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
    public static void toastCodeError(android.app.Activity activity, SaasError error) {
        // Codes are compared as strings, so a caller holding a numeric code must turn it into text
        // first, as the cancellation screen does.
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
}
