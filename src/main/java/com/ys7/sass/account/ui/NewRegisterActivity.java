/*
 * Drives registration in three steps. A valid phone starts the human check, a passed check sends
 * the SMS code through the presenter, and the register button checks phone, code and password
 * before the presenter registers. The presenter reports back through setGetCodeText and
 * setGetCodeEnabled for the resend countdown, and onDestroy stops both the countdown and the check
 * view.
 */
package com.ys7.sass.account.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.sass.account.ui.contract.SetPasswordContract;
import com.ys7.sass.account.ui.presenter.SetPasswordPresenter;
import com.ys7.sass.account.util.CheckPasswordLevelUtils;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.widget.SaasGT3GeetestView;

/**
 * 注册：手机号经人机验证后收短信验证码，设置密码后注册并登录
 */
@Route(path = "/account/NewRegisterActivity")
public class NewRegisterActivity extends YsBaseActivity implements SetPasswordContract.View {

    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private TextView tvGetCode;
    private SetPasswordContract.Presenter presenter;
    private SaasGT3GeetestView geetestView;

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_new_register;
    }

    @Override
    protected void initView() {
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        etPassword = findViewById(R.id.etPassword);
        tvGetCode = findViewById(R.id.tvGetCode);
        // The field is filled only through setPresenter. The listeners below read it when they
        // fire, not here.
        new SetPasswordPresenter(this);

        geetestView = new SaasGT3GeetestView();
        geetestView.init(this, new SaasGT3GeetestView.SaasGT3GeetestListener() {
            @Override
            public void onVerifySuccess(String phone) {
                showToast(getString(R.string.ez_saas_account_set_password_send) + PhoneUtil.formatPhone(phone));
                presenter.sendCaptcha(phone);
            }

            @Override
            public void onVerifyFailed(String errMsg) {
                showToast(errMsg);
            }
        });

        findViewById(R.id.ys_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // Validates before the check starts, so an invalid number never opens it.
                if (!PhoneUtil.isMobileNumber(phone)) {
                    showToast(R.string.ez_saas_account_phone_format_error);
                    return;
                }
                geetestView.startVerify(phone, true);
            }
        });
        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // The password is not trimmed, so spaces count as characters in both the level
                // check and the request.
                String password = etPassword.getText().toString();
                String code = etCode.getText().toString().trim();
                // Checks run in the order phone, code, password level. Only the first failure is
                // shown, and nothing is sent.
                if (!PhoneUtil.isMobileNumber(phone)) {
                    showToast(R.string.ez_saas_account_phone_format_error);
                } else if (TextUtils.isEmpty(code)) {
                    showToast(R.string.ez_saas_account_forget_password_auth_code_input_code);
                } else if (!CheckPasswordLevelUtils.isPasswordLevelValid(password)) {
                    showToast(R.string.ez_saas_account_change_password_rank_fail);
                } else {
                    presenter.register(phone, password, code);
                }
            }
        });
    }

    @Override
    protected void initData() {
        String phone = getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
        // Only a number that passes the format check is filled in; anything else leaves the field
        // empty.
        if (PhoneUtil.isMobileNumber(phone)) {
            etPhone.setText(phone);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown updates before the views go away and frees the check view, then lets
        // the base class finish.
        presenter.cancelCountdown();
        geetestView.release();
        super.onDestroy();
    }

    @Override
    public void setGetCodeText(String text) {
        tvGetCode.setText(text);
    }

    @Override
    public void setGetCodeEnabled(boolean enabled) {
        tvGetCode.setEnabled(enabled);
    }

    @Override
    public void hideSoftKeyboard() {
        // Hides the keyboard through the password field's window.
        ViewUtil.hideKeyboard(etPassword);
    }

    @Override
    public void setPresenter(SetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
