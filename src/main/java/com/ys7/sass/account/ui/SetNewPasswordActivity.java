/*
 * A screen that resets an account password with a verification code, for the phone number held in
 * mAccount. initView binds the views and injects mAccount. It attaches text watchers that keep the
 * complete button enabled only for valid-length input, and it sets up a Geetest check whose
 * success starts a resend countdown. Tapping complete validates the input, sends the MD5 of the
 * new password with the code through UserApi.resetPassword, and on success closes the activities
 * in LifecycleList and opens login with the account and plain password. onCreate installs a
 * keyboard listener that shifts the content up when the keyboard comes too close to the complete
 * button.
 */
package com.ys7.sass.account.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.common.http.response.app.ForgetPasswordToLoginPageParam;
import com.ys7.saas.tools.MD5Util;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.sass.account.util.CheckPasswordLevelUtils;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.widget.SaasGT3GeetestView;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * 设置新密码界面
 */
@Route(path = "/account/SetNewPasswordActivity")
public class SetNewPasswordActivity extends YsBaseActivity {
    /**
     * Root content whose top margin is made negative to lift the form above the keyboard, and
     * reset to 0 afterwards.
     */
    @BindView(R2.id.resizeLinearLayout)
    LinearLayout layoutContent;

    @BindView(R2.id.ys_back)
    View back;
    @BindView(R2.id.etPasswordNew1)
    EditText etPasswordNew1;
    @BindView(R2.id.ibVisibility1)
    ImageView ibVisibility1;
    @BindView(R2.id.ibClearPassword1)
    View ibClearPassword1;
    @BindView(R2.id.btnComplete)
    Button btnComplete;
    @BindView(R2.id.arrow_1)
    YsTextView ysArrow1;
    @BindView(R2.id.etCode)
    EditText etCode;
    @BindView(R2.id.ibClearCode)
    View ibClearCode;
    @BindView(R2.id.tvGetCode)
    TextView tvGetCode;
    /**
     * Time in ms of the last complete tap that passed the throttle. It starts at 0, so the first
     * tap always passes.
     */
    private long lastClickTime;
    /**
     * Added to the layout height when measuring how far the complete button sits above the screen
     * bottom.
     */
    private int navigationBarHeight;
    private boolean keyboardVisible = false;
    /**
     * Minimum clearance of 10dp, converted to px, wanted between the complete button and the
     * keyboard.
     */
    private int keyboardGapPx;

    /**
     * Phone number used for verification, for the reset request and for the login page parameter.
     */
    @Autowired(name = "EXTRA_PHONE_NUMBER") String mAccount;

    /**
     * Handle of the running countdown, kept so that a restart or onDestroy can stop it.
     */
    private Disposable countdownDisposable;
    private SaasGT3GeetestView geetestView;

    @Override
    protected void initData() {
        // Registers this activity in LifecycleList, whose killActivity is called after a
        // successful reset.
        LifecycleList.put(this);

        //兼容左右翻译
        arrowBackLeftRight(ysArrow1);
    }

    @Override
    protected void initView() {
        // Binding must come first: the watchers and the Geetest setup below use the bound views.
        // Injection fills mAccount before any click can read it.
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);

        etPasswordNew1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the complete button on every edit, and shows the clear icon only
                // while the field has text.
                refreshSubmitButton();
                ibClearPassword1.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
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
                // Same rule as the password field: every edit re-checks submission and toggles the
                // clear icon.
                refreshSubmitButton();
                ibClearCode.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs the Geetest check for mAccount. On success it announces where the code went and
        // starts a 60-second resend countdown. On failure it shows the error text it receives.
        geetestView = new SaasGT3GeetestView();
        geetestView.init(this, new SaasGT3GeetestView.SaasGT3GeetestListener() {
            @Override
            public void onVerifySuccess(String type) {
                // An 11-character target goes through PhoneUtil.formatPhone before display; any
                // other length is shown as received.
                if (type.length() == 11) {
                    showToast("已发送至" + PhoneUtil.formatPhone(type));
                } else {
                    showToast("已发送至" + type);
                }
                startCountdown(60);
            }

            @Override
            public void onVerifyFailed(String findPwdSendError) {
                showToast(findPwdSendError);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both measurements are taken once here and reused on every keyboard pop.
        navigationBarHeight = ViewUtil.getNavigationBarHeight(this);
        keyboardGapPx = ViewUtil.dp2px(this, 10.0F);
        KeyboardHelper mHelper = new KeyboardHelper(this);
        mHelper.init();
        mHelper.setOnKeyboardStatusChangeListener(
                new KeyboardHelper.OnKeyboardStatusChangeListener() {
                    @Override
                    public void onKeyboardPop(int height) {
                        keyboardVisible = true;
                        int[] buttonLocation = new int[2];
                        //获取按钮位置
                        btnComplete.getLocationOnScreen(buttonLocation);
                        int buttonTop = buttonLocation[1];
                        //页面总高度 + 底部导航高度 - 按钮距离顶部位置 - 按钮高度
                        int buttonGap = layoutContent.getHeight() + navigationBarHeight - buttonTop - btnComplete.getHeight();
                        if (buttonGap < keyboardGapPx) {
                            // 按钮距离键盘不足10dp或被键盘遮挡时向上偏移
                            int translatePx = buttonGap - keyboardGapPx;

                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                            lp.topMargin = translatePx;
                            layoutContent.setLayoutParams(lp);
                        } else {
                            // 距离足够时恢复原位
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                            // Only resets when a shift is in place, which avoids a needless layout
                            // request.
                            if (lp.topMargin != 0) {
                                lp.topMargin = 0;
                                layoutContent.setLayoutParams(lp);
                            }
                        }
                    }

                    @Override
                    public void onKeyboardClose(int height) {
                        // Always restores the unshifted layout once the keyboard is gone.
                        keyboardVisible = false;
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                        if (lp.topMargin != 0) {
                            lp.topMargin = 0;
                            layoutContent.setLayoutParams(lp);
                        }
                    }
                });
    }

    @OnClick({R2.id.ys_back, R2.id.btnComplete, R2.id.ibClearPassword1, R2.id.ibVisibility1, R2.id.ibClearCode,
            R2.id.tvGetCode})
    public void onViewClicked(View view) {
        // The annotation lists R2 ids, but the dispatch compares against R ids.
        int id = view.getId();
        if (id == R.id.ys_back) {
            finish();
        } else if (id == R.id.ibClearPassword1) {
            etPasswordNew1.setText("");
        } else if (id == R.id.ibVisibility1) {
            // The selected state of ibVisibility1 records whether the password is currently shown
            // as plain text.
            if (ibVisibility1.isSelected()) {
                ibVisibility1.setSelected(false);
                etPasswordNew1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                ibVisibility1.setSelected(true);
                etPasswordNew1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Moves the cursor back to the end after the transformation method is swapped.
            etPasswordNew1.setSelection(etPasswordNew1.getText().toString().length());
        } else if (id == R.id.btnComplete) {
            // 3秒内防止重复提交
            long curClickTime = System.currentTimeMillis();
            // lastClickTime is updated before validation, so a tap that fails validation also
            // blocks retries. Example: a tap at t=10000 fails; a retry at t=11500 differs by 1500
            // < 3000 and is ignored.
            if (curClickTime - lastClickTime < 3000) {
                return;
            }
            lastClickTime = curClickTime;

            // Checks run in order: empty password, then strength via CheckPasswordLevelUtils, then
            // empty code. Only the first failure is reported.
            if (TextUtils.isEmpty(etPasswordNew1.getText().toString())) {
                ToastUtils.toast(getString(R.string.account_login_password_hint));
                return;
            } else if (!CheckPasswordLevelUtils.isPasswordLevelValid(etPasswordNew1.getText().toString())) {
                showToast(R.string.ez_saas_account_change_password_rank_fail);
                return;
            }else if(TextUtils.isEmpty(etCode.getText().toString())){
                ToastUtils.toast(getString(R.string.ez_saas_account_forget_password_auth_code_input_code));
                return;
            }
            submitResetPassword();
        } else if (id == R.id.ibClearCode) {
            etCode.setText("");
        } else if (id == R.id.tvGetCode) {
            geetestView.startVerify(mAccount, false);
        }
    }

    /**
     * Hides the keyboard and shows the waiting dialog before the request. Only the MD5 of the
     * password is sent, while the plain text is read again later for the login page.
     */
    private void submitResetPassword() {
        ViewUtil.hideKeyboard(btnComplete);
        showWaitingDialog(null);

        String passwordRequest = MD5Util.md5(etPasswordNew1.getText().toString());

        RegisterCheckRequest resetPwdRequest = new RegisterCheckRequest();
        resetPwdRequest.setPhone(mAccount);
        resetPwdRequest.setCaptcha(etCode.getText().toString());
        resetPwdRequest.setPassword(passwordRequest);

        UserApi.resetPassword(resetPwdRequest, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                // Each error path dismisses the waiting dialog before the error toast.
                super.onError(e);
                dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                dismissWaitingDialog();

                // response.meta is read before succeed(), so a response without meta throws here.
                int code = response.meta.code;
                if (response.succeed()) {
                    ToastUtils.toast(R.string.ys_change_password_succeed);
                    // Other activities are closed and this one finishes before login opens.
                    // requireNonNull throws if the login service is not found at
                    // /LoginService/Login.
                    LifecycleList.killActivity();
                    finish();
                    Objects.requireNonNull(ARouterServiceProvider.provide(AccountNavigator.LoginService.class,
                            "/LoginService/Login")).toLogin("EXTRA_FORGET_PASSWORD_TO_LOGIN",
                            new ForgetPasswordToLoginPageParam(mAccount,etPasswordNew1.getText().toString()));
                } else if (60109 == code || 60110 == code) {
                    ToastUtils.toast(getString(R.string.ez_saas_account_acth_code_err));
                } else if (60111 == code) {
                    ToastUtils.toast(getString(R.string.ez_saas_account_acth_code_expire));
                } else {
                    String msg = response.meta.message;
                    // Falls back to the generic failure string when the server message is null or
                    // empty.
                    if (msg == null || msg.isEmpty()) {
                        msg = getString(R.string.ys_change_password_failed);
                    }
                    ToastUtils.toast(msg);
                }
            }
        });
    }

    /**
     * intervalRange emits 1..seconds, one per second, the first at once, and the label shows
     * seconds - i. For 60, it shows 59 immediately and 0 after 59s. Completion then re-enables
     * tvGetCode and sets the reload text.
     */
    private void startCountdown(int seconds) {
        // Stops any earlier timer, so two countdowns never write the same label.
        cancelCountdown();
        // The resend button stays disabled until the countdown completes or is cancelled.
        tvGetCode.setEnabled(false);
        Observable.intervalRange(1, seconds, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long i) throws Exception {
                        String str = getString(R.string.ez_saas_account_forget_password_auth_code_get_code_again);
                        tvGetCode.setText(String.format(str, "" + (seconds - i)));
                    }
                }).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                tvGetCode.setEnabled(true);
                tvGetCode.setText(getResources().getString(R.string.ez_saas_account_register_get_code_reload));
            }
        }).subscribe(new YsCallback<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Keeps the subscription, so cancelCountdown can stop the ticks.
                countdownDisposable = disposable;
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    /**
     * 密码不少于8位且验证码不少于4位时才可提交
     */
    private void refreshSubmitButton() {
        // codeEnable is true when the code is empty or shorter than 4 characters, and true blocks
        // submission. Example: an 8-character password with code "123" is disabled; with "1234" it
        // is enabled.
        boolean codeEnable = TextUtils.isEmpty(etCode.getText().toString())
                || etCode.getText().toString().length() < 4;
        boolean enabled = etPasswordNew1.getText().length() >= 8 && !codeEnable;

        if (enabled) {
            btnComplete.setEnabled(true);
        } else {
            btnComplete.setEnabled(false);
        }
    }

    /**
     * Can be called repeatedly; it does nothing once the handle is cleared or already disposed.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown, so no tick updates tvGetCode after the activity is
        // destroyed.
        cancelCountdown();
        super.onDestroy();
    }

    @Override
    protected int provideLayoutId() {
        // Layout that must contain every id bound in this activity.
        return R.layout.ys_activity_forget_set_password;
    }

}
