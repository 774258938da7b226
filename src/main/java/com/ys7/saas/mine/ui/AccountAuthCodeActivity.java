/*
 * Screen where the user enters a verification code sent to a phone number or email address passed
 * in by route extras. Typing in the code field enables the next button once four characters are
 * present and shows the clear icon. The get-code and next buttons hand off to the presenter, and
 * the view offers setGetCodeText, setGetCodeEnabled and hideKeyboard for it to call. A keyboard
 * listener registered in onCreate shifts the content layout up with a negative top margin when the
 * keyboard would cover the next button, and restores it when the keyboard closes.
 */
package com.ys7.saas.mine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;
import com.ys7.saas.mine.ui.contract.AccountAuthCodeContract;
import com.ys7.saas.mine.ui.presenter.AccountAutnCodePresenter;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.sass.account.util.PhoneUtil;

@Route(path = "/mie/AccountAuthCodeActivity")
public class AccountAuthCodeActivity extends YsBaseActivity implements AccountAuthCodeContract.View {

    /**
     * Filled through setPresenter. The AccountAutnCodePresenter built in initView is not kept
     * anywhere else here, so the click handlers depend on this field having been set.
     */
    private AccountAuthCodeContract.Presenter presenter;
    @Autowired(name = "EXTRA_PHONE_NUMBER")
    String mAccount;
    @Autowired(name = "EXTRA_ACCOUNT_AUTH_TYPE")
    String mAccountType;
    /**
     * "1" makes initData format mAccount as a phone number, and any other value formats it as an
     * email address. mAccountType is passed through unchanged to verifyAuthCode.
     */
    @Autowired(name = "EXTRA_AUTH_TYPE")
    String mType;
    @BindView(R2.id.ys_back)
    View back;
    @BindView(R2.id.tetAccount)
    TextView mTetAccount;
    @BindView(R2.id.etCode)
    EditText etCode;
    @BindView(R2.id.ibClearCode)
    View ibClearCode;
    @BindView(R2.id.tvGetCode)
    TextView tvGetCode;
    @BindView(R2.id.ys_arrow1)
    YsTextView ysArrow1;
    @BindView(R2.id.btnNext)
    Button btnNext;
    @BindView(R2.id.layoutContent)
    LinearLayout layoutContent;

    private int navBarHeight;
    private int dp10Margin;
    private boolean keyboardShowing = false;
    /**
     * 根据验证码长度更新下一步按钮状态
     */
    private void updateNextButtonState() {
        // Example: "123" keeps the button disabled and "1234" enables it; there is no upper bound
        // on the length here.
        btnNext.setEnabled(!TextUtils.isEmpty(etCode.getText().toString()) && etCode.getText().toString().length() >= 4);
    }

    @Override
    public void setPresenter(AccountAuthCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void initData() {
        arrowBackLeftRight(ysArrow1);
        // mType must be non-null here, since equals is called on it; the routes shown in
        // AccountSecurityActivity pass "1" for phone or "2" for email.
        if (mType.equals("1")) {
            mTetAccount.setText(PhoneUtil.formatPhone(mAccount));
        } else {
            mTetAccount.setText(EmailUtil.formatEmail(mAccount));
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Injection fills the three @Autowired fields from the route extras; they stay null until
        // this runs.
        ARouter.getInstance().inject(this);
        new AccountAutnCodePresenter(this);
        LifecycleList.put(this);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButtonState();
                // The clear icon appears together with the enabled next button at four or more
                // characters and is hidden for shorter input.
                ibClearCode.setVisibility(s.length() >= 4 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are measured once in pixels and reused by each keyboard callback.
        navBarHeight = ViewUtil.getNavigationBarHeight(this);
        dp10Margin = ViewUtil.dp2px(this, 10.0f);

        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.init();
        keyboardHelper.setOnKeyboardStatusChangeListener(new KeyboardHelper.OnKeyboardStatusChangeListener() {
            @Override
            public void onKeyboardPop(int keyboardHeight) {
                keyboardShowing = true;
                int[] location = new int[2];
                btnNext.getLocationOnScreen(location);
                int buttonY = location[1];

                // shift the content up so the next button stays visible above the keyboard
                int buttonBottomY = layoutContent.getHeight() + navBarHeight - buttonY - btnNext.getHeight();
                // buttonBottomY is the room left below the button. Example: content height 1800,
                // nav bar 120, button top 1850 and height 150 give 1800+120-1850-150 = -80. That
                // is under a 10 dp margin of, say, 30 px, so topMargin becomes -80-30 = -110 and
                // the content moves up 110 px.
                if (buttonBottomY < dp10Margin) {
                    int marginTop = buttonBottomY - dp10Margin;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    layoutParams.topMargin = marginTop;
                    layoutContent.setLayoutParams(layoutParams);
                } else {
                    // When enough room remains, any earlier shift is undone; the check skips a
                    // layout update when the margin is already 0.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    if (layoutParams.topMargin != 0) {
                        layoutParams.topMargin = 0;
                        layoutContent.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onKeyboardClose(int keyboardHeight) {
                keyboardShowing = false;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    layoutContent.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @OnClick({R2.id.ys_back, R2.id.btnNext, R2.id.ibClearCode, R2.id.tvGetCode})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ys_back) {
            finish();

        } else if (id == R.id.ibClearCode) {
            etCode.setText("");

        } else if (id == R.id.tvGetCode) {
            // The code is requested for mAccount; the label and enabled state of this button are
            // set by the presenter through setGetCodeText and setGetCodeEnabled.
            presenter.getAuthCode(mAccount);

        } else if (id == R.id.btnNext) {
            // Only empty input is stopped here; any non-empty code goes to the presenter together
            // with the account and mAccountType.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                ToastUtils.toast(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_input_code));
                return;
            }
            presenter.verifyAuthCode(mAccount, etCode.getText().toString(), mAccountType);
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_account_auth_code;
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
    public void hideKeyboard() {
        ViewUtil.hideKeyboard(btnNext);
    }

    /**
     * Left empty, so this screen takes no action of its own when verification completes.
     */
    @Override
    public void onAuthComplete() {
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
