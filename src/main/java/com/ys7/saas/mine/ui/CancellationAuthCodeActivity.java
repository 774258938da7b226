/*
 * Sends an account-deletion SMS code and then submits that code with the account's mobile to
 * cancel the account. ARouter injects the mobile in initView and initData formats it for display,
 * so injection must come first. While a send is pending the resend button is disabled; after a
 * successful send it is handed to a CodeCountdown through its setEnabled and setText. A successful
 * cancellation clears the login through AccountSecurityActivity.clearLogin. A refusal is turned
 * into a SaasError and shown by AccountAutnCodePresenter.toastCodeError.
 */
package com.ys7.saas.mine.ui;

import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;
import com.ys7.saas.mine.ui.presenter.AccountAutnCodePresenter;
import com.ys7.saas.mine.ui.presenter.CodeCountdown;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;
import com.ys7.user_sdk.http.request.SendSmsDeleteAccountRequest;

/**
 * Last step of the account cancellation: the code sent to the account's mobile (EXTRA_USERNAME)
 * cancels the account, which then ends logged out on the login screen.
 */
@Route(path = "/mie/CancellationAuthCodeActivity")
public class CancellationAuthCodeActivity extends YsBaseActivity {

    /**
     * ARouter.inject fills this from the EXTRA_USERNAME extra; it is null until initView has run.
     */
    @Autowired(name = "EXTRA_USERNAME")
    String mobile;
    @BindView(R2.id.ys_arrow1)
    YsTextView ysArrow1;
    @BindView(R2.id.tetAccount)
    TextView tvAccount;
    @BindView(R2.id.etCode)
    EditText etCode;
    @BindView(R2.id.tvGetCode)
    TextView tvGetCode;
    /**
     * One countdown per screen, cancelled in onDestroy so it does not outlive the screen.
     */
    private final CodeCountdown countdown = new CodeCountdown();

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Injection must happen before initData, which formats mobile for display.
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void initData() {
        arrowBackLeftRight(ysArrow1);
        tvAccount.setText(PhoneUtil.formatPhone(mobile));
    }

    @Override
    protected void onDestroy() {
        countdown.cancel();
        super.onDestroy();
    }

    @OnClick({R2.id.ys_back, R2.id.tvGetCode, R2.id.btnNext})
    public void onViewClicked(View view) {
        int id = view.getId();
        // The annotation uses R2 ids, which are constant copies ButterKnife needs in a library
        // module; the comparison uses the R ids that the views really have.
        if (id == R.id.ys_back) {
            finish();
        } else if (id == R.id.tvGetCode) {
            // Disabled at once so a second tap can't send another request while this one is
            // pending; each outcome below either re-enables it or hands it to the countdown.
            tvGetCode.setEnabled(false);
            // The request is sent with no fields set.
            UserApiSdk.getDeleteAccountSmsCode(new SendSmsDeleteAccountRequest(), new SaasCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean sent) {
                    if (sent) {
                        showToast(getString(R.string.ez_saas_mine_auth_code_send)
                                + BidiFormatter.getInstance().unicodeWrap(PhoneUtil.formatPhone(mobile)));
                        // The method references let CodeCountdown drive the button's enabled state
                        // and label without knowing the view.
                        countdown.start(CancellationAuthCodeActivity.this, tvGetCode::setEnabled, tvGetCode::setText);
                    } else {
                        // A false answer means no code was sent, so the button comes back at once.
                        tvGetCode.setEnabled(true);
                        showToast(R.string.ys_common_captcha_code_err);
                    }
                }

                @Override
                public void onError(SaasError error) {
                    tvGetCode.setEnabled(true);
                    ErrorDealer.toastError(error.getException());
                }
            });
        } else if (TextUtils.isEmpty(etCode.getText().toString())) {
            showToast(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_input_code);
        } else {
            cancelAccount(etCode.getText().toString());
        }
    }

    private void cancelAccount(String code) {
        // Both callbacks below dismiss this dialog.
        showWaitingDialog();
        RegisterCheckRequest request = new RegisterCheckRequest();
        // The code is checked together with the same mobile it was sent to.
        request.setPhone(mobile);
        request.setCaptcha(code);
        UserApi.cancellationAccount(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                dismissWaitingDialog();
                if (response.succeed()) {
                    // The return skips the error toast once the login is cleared.
                    AccountSecurityActivity.clearLogin(CancellationAuthCodeActivity.this);
                    return;
                }
                // Builds a SaasError so the cancellation gets the same error texts as the code
                // screens; if meta is null, its code and message stay unset.
                SaasError error = new SaasError();
                if (response.meta != null) {
                    error.setErrorMessage(response.meta.message);
                    // Appending "" turns the numeric code into the string toastCodeError compares;
                    // for example 60109 becomes "60109" and shows the wrong-code text.
                    error.setCode(response.meta.code + "");
                }
                AccountAutnCodePresenter.toastCodeError(CancellationAuthCodeActivity.this, error);
            }
        });
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_cancellation_auth_code;
    }
}
