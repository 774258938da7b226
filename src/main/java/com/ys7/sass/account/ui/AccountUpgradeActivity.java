/*
 * Screen for upgrading to a full account with a phone number, password and SMS code. It acts as
 * the view for a RegisterPresenter. Clicks are forwarded to the presenter (send code, register, go
 * to login, customer service). The presenter in turn drives the code button's text and enabled
 * state and the wrong-code and account-exists hints through the RegisterContract.View methods.
 * Text watchers on the three fields show each clear button only while its field has text, and
 * enable registering only when all three fields are non-empty.
 */
package com.ys7.sass.account.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.YsTitleBar;
import com.ys7.saas.common.core.util.PackageConfigUtil;
import com.ys7.saas.common.core.util.PrivateServiceUtil;
import com.ys7.sass.account.ui.contract.RegisterContract;
import com.ys7.sass.account.ui.presenter.RegisterPresenter;
import com.ys7.sass.account.util.PhoneUtil;

@Route(path = "/account/AccountUpgradeActivity")
public class AccountUpgradeActivity extends YsBaseActivity implements RegisterContract.View {

    @BindView(R2.id.titleBar)
    YsTitleBar titleBar;
    @BindView(R2.id.tvTip)
    TextView tvTip;
    @BindView(R2.id.etPhone)
    EditText etPhone;
    @BindView(R2.id.ibClearPhone)
    YsTextView ibClearPhone;
    @BindView(R2.id.etPassword)
    EditText etPassword;
    @BindView(R2.id.ibClearPassword)
    YsTextView ibClearPassword;
    @BindView(R2.id.ibVisibility)
    YsTextView ibVisibility;
    @BindView(R2.id.tvCodeWrong)
    TextView tvCodeWrong;
    @BindView(R2.id.etCode)
    EditText etCode;
    @BindView(R2.id.ibClearCode)
    YsTextView ibClearCode;
    @BindView(R2.id.tvGetCode)
    TextView tvGetCode;
    @BindView(R2.id.btnRegister)
    Button btnRegister;
    /**
     * Injected by ARouter from the route extra; it is null when the caller passes none.
     */
    @Autowired(name = "EXTRA_PHONE_NUMBER")
    String phoneNumber;
    @BindView(R2.id.tvAgreement)
    TextView tvAgreement;
    @BindView(R2.id.llAccountExist)
    LinearLayout llAccountExist;

    /**
     * Created in initData; setPresenter can replace it.
     */
    private RegisterContract.Presenter presenter;


    @Override
    protected void initData() {
        ARouter.getInstance().inject(this);
        // The extra is used only if it passes the mobile-number check; otherwise the field stays
        // empty.
        if (null != phoneNumber && PhoneUtil.isMobileNumber(phoneNumber)) {
            etPhone.setText(phoneNumber);
        }
        presenter = new RegisterPresenter(this);
    }

    private SpannableString buildAgreementText() {
        String agreeHint = getResources().getString(R.string.ys_update_agreement);
        String agree3Hint = getResources().getString(R.string.ys_update_agreement2);
        String agree2Hint = PackageConfigUtil.getServiceProtocol();
        String privacyPolicyHint = PackageConfigUtil.getPrivatePolicy();
        SpannableString makeSpannableString = PrivateServiceUtil.makeSpannableString(AccountUpgradeActivity.this, false, agree3Hint, agree2Hint, privacyPolicyHint);
        return makeSpannableString;
    }

    private void setupAgreementView() {
        tvAgreement.setText(buildAgreementText());
        // LinkMovementMethod lets clickable spans in the text receive taps. The transparent
        // highlight keeps a tapped link from showing a colored background.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setupAgreementView();
        // The title bar's right icon opens customer service through the presenter.
        titleBar.setRightClickListener(new YsTitleBar.DrawableRightClickListener() {
            @Override
            public void OnDrawableRightClick() {
                presenter.gotoCustomerService();
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs when a clear button empties a field, because setText("") fires
                // onTextChanged. The clear button then hides and registering is disabled again.
                updateRegisterButton();
                if (s.length() > 0) {
                    ibClearPhone.setVisibility(View.VISIBLE);
                } else {
                    ibClearPhone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
                if (s.length() > 0) {
                    ibClearPassword.setVisibility(View.VISIBLE);
                } else {
                    ibClearPassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
                if (s.length() > 0) {
                    ibClearCode.setVisibility(View.VISIBLE);
                } else {
                    ibClearCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks only for empty fields; the phone format is checked later, on the register click.
     */
    private void updateRegisterButton() {
        boolean phoneEmpty = TextUtils.isEmpty(etPhone.getText().toString());
        boolean passwordEmpty = TextUtils.isEmpty(etPassword.getText().toString());
        boolean codeEmpty = TextUtils.isEmpty(etCode.getText().toString());
        btnRegister.setEnabled(!phoneEmpty && !passwordEmpty && !codeEmpty);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class tears down the activity.
        presenter.destroy();
        super.onDestroy();
    }

    @OnClick({R2.id.ibClearPhone, R2.id.tvGoToLogin, R2.id.ibClearPassword, R2.id.ibVisibility, R2.id.ibClearCode,
              R2.id.tvGetCode, R2.id.btnRegister})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ibVisibility) {
            // Selected means the password is currently shown; each tap flips between masked and
            // plain text.
            if (ibVisibility.isSelected()) { //隐藏密码
                ibVisibility.setSelected(false);
                ibVisibility.setText(R.string.ys_icon_password_invisible);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {//显示密码
                ibVisibility.setSelected(true);
                ibVisibility.setText(R.string.ys_icon_password_visible);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            etPassword.setSelection(etPassword.getText().toString().length());
        } else if (id == R.id.ibClearPhone) {//清空手机号
            etPhone.setText("");
        } else if (id == R.id.ibClearPassword) {//清空密码
            etPassword.setText("");
        } else if (id == R.id.tvGetCode) {// 获取验证码
            // The phone text is passed as typed, without the local mobile-number check that
            // registering applies.
            presenter.sendSmsCode(etPhone.getText().toString());
        } else if (id == R.id.btnRegister) {// 注册
            // An invalid number stops here without showing any message.
            if (!PhoneUtil.isMobileNumber(etPhone.getText().toString())) {
                return;
            }
            // The fourth argument is always an empty string on this screen.
            presenter.register(etPhone.getText().toString(), etPassword.getText().toString(), etCode.getText().toString(), "");
        } else if (id == R.id.tvGoToLogin) {// 登录.
            presenter.toLogin();
        } else if (id == R.id.ibClearCode) {// 清空验证码
            etCode.setText("");
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_account_upgrade;
    }

    @Override
    public void setGetCodeText(String text) {
        tvGetCode.setText(text);
    }

    @Override
    public void setAccountExistVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift.
        llAccountExist.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setGetCodeEnabled(boolean enable) {
        tvGetCode.setEnabled(enable);
    }

    @Override
    public void setCodeWrongVisible(boolean show) {
        // The wrong-code hint also uses INVISIBLE, keeping its space when hidden.
        tvCodeWrong.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity() {
        // Lets the presenter use this activity as its context.
        return this;
    }

}
