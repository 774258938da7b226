/*
 * Collects the phone number for a forgotten password. Typing toggles the next button and the clear
 * icon. The next button checks the trimmed number and hands it to the presenter, and a number
 * passed in the intent is filled in at start. The presenter is created in initView and held only
 * through setPresenter, which the next button relies on.
 */
package com.ys7.sass.account.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.sass.account.ui.contract.NewForgetPasswordContract;
import com.ys7.sass.account.ui.presenter.NewForgetPasswordPresenter;
import com.ys7.sass.account.util.PhoneUtil;

/**
 * 忘记密码：输入手机号，下一步到设置新密码
 */
@Route(path = "/account/NewForgetPasswordActivity")
public class NewForgetPasswordActivity extends YsBaseActivity implements NewForgetPasswordContract.View {

    private EditText etPhone;
    private View ibClearPhone;
    private Button btnNextStep;
    /**
     * Filled only through setPresenter; it stays null until that is called.
     */
    private NewForgetPasswordContract.Presenter presenter;

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_new_forget_password;
    }

    @Override
    protected void initView() {
        new NewForgetPasswordPresenter(this);
        etPhone = findViewById(R.id.etPhone);
        ibClearPhone = findViewById(R.id.ibClearPhone);
        btnNextStep = findViewById(R.id.btnNextStep);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, spaces included, enables the button, because the real format
                // check happens on click. Clearing the field disables it again.
                btnNextStep.setEnabled(s.length() > 0);
                ibClearPhone.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ibClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });
        findViewById(R.id.ys_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims before checking, so leading or trailing spaces never reach the presenter.
                String phone = etPhone.getText().toString().trim();
                if (!PhoneUtil.isMobileNumber(phone)) {
                    showToast(R.string.ez_saas_account_phone_format_error);
                    return;
                }
                presenter.openSetNewPassword(phone);
            }
        });
    }

    @Override
    protected void initData() {
        // SetNewPasswordActivity closes the listed screens once the password is reset.
        LifecycleList.put(this);
        // etPhone must already be bound here. A null or empty extra leaves the field as it is.
        String phone = getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            // Puts the cursor after the filled-in number, for example at position 11 for an
            // 11-digit number.
            etPhone.setSelection(phone.length());
        }
    }

    @Override
    public void hideSoftInput() {
        // Hides the keyboard through the phone field's window.
        ViewUtil.hideKeyboard(etPhone);
    }

    @Override
    public void setPresenter(NewForgetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
