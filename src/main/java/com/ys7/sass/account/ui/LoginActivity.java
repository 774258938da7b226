/*
 * Runs the phone-number and password login screen and hands the actual sign-in work to a
 * LoginContract presenter, which reports back through the View methods here to show loading,
 * error, force-logout, account-lock and device-limit dialogs. ButterKnife binds the views and
 * ARouter fills the routing extras; both must happen in initView before initData or
 * applyForgetPasswordParam read them. Login is reached in several ways: the login button, three
 * EventBus events, and returning from the forgot-password screen with credentials. Every route
 * except the captcha and registration events goes through attemptLogin, so an unchecked agreement
 * box always brings up the privacy dialog first.
 */
package com.ys7.sass.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.oblatix.ezdesign.modal.EDAlert;
import com.facebook.react.bridge.WritableNativeMap;
import com.gyf.immersionbar.ImmersionBar;
import com.videogo.ysmp.widget.EzDialog;
import com.ys7.saas.account.R;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.event.AccountRegisteredEvent;
import com.ys7.saas.common.core.event.AuthCodeEvent;
import com.ys7.saas.common.core.event.DeviceLogoutSuccessEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.PackageConfigUtil;
import com.ys7.saas.common.core.util.PrivateServiceUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.app.ForgetPasswordToLoginPageParam;
import com.ys7.saas.common.http.response.app.LoginRecord;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.ui.contract.LoginContract;
import com.ys7.sass.account.ui.presenter.LoginPresenter;
import com.ys7.sass.account.ui.widget.AccountAgreementDialog;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.sass.account.util.PhoneUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reachable both by this ARouter path and by the static start helper. The presenter field is
 * assigned only in setPresenter, so any code that calls presenter needs that callback to have run
 * first.
 */
@Route(path = "/account/LoginActivity")
public class LoginActivity extends YsBaseActivity implements LoginContract.View {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Gives the username field a phone keypad; together with the 11-character filter set in
     * initView, it limits input to a phone-number shape.
     */
    private static final int PHONE_INPUT_TYPE = InputType.TYPE_CLASS_PHONE;

    @BindView(R2.id.btnLogin)
    Button btnLogin;
    @BindView(R2.id.iv_password_visible)
    ImageView iv_password_visible;
    @BindView(R2.id.iv_check_box)
    ImageView iv_check_box;
    @BindView(R2.id.etUsername)
    EditText etUsername;
    @BindView(R2.id.etPassword)
    EditText etPassword;
    @BindView(R2.id.ibClearUsername)
    View ibClearUsername;
    @BindView(R2.id.ibClearPassword)
    View ibClearPassword;
    @BindView(R2.id.tvAgreement)
    TextView tvAgreement;
    @BindView(R2.id.iv_login_back)
    ImageView iv_login_back;
    @BindView(R2.id.layoutContent)
    RelativeLayout layoutContent;

    /**
     * Filled by ARouter's inject call in initView and left null when the extra is absent. initData
     * passes it unchanged to presenter.showForceOutRecord.
     */
    @Autowired(name = "EXTRA_LOGIN_RECORD")
    LoginRecord loginRecord;
    /**
     * Non-null only when the screen is opened from the forgot-password flow;
     * applyForgetPasswordParam uses it to refill the fields and log in straight away.
     */
    @Autowired(name = "EXTRA_FORGET_PASSWORD_TO_LOGIN")
    ForgetPasswordToLoginPageParam forgetPasswordToLoginPageParam;

    private LoginContract.Presenter presenter;
    private AccountAgreementDialog agreementDialog;
    private long[] clickTimes = new long[8];
    /**
     * Both are measured once in onCreate and used only by the keyboard listener. keyboardMargin is
     * 10dp converted to pixels, for example 30 px at a density of 3.
     */
    private int navigationBarHeight;
    private int keyboardMargin;
    private final int clickTimesLength = 8;
    private final long clickIntervalMs = 2000L;
    /**
     * Keeps the last computed minute value, so getRemainingLockMinutes returns the previous result
     * when date parsing fails.
     */
    private long lockRemainingMinutes;
    private String lockedTimeText;
    /**
     * Set to true when the keyboard opens and to false when it closes.
     */
    private boolean keyboardVisible = false;
    /**
     * Taken from the EXTRA_TAB intent extra, or restored from MMKV after forgot-password. doLogin
     * passes it to presenter.setLoginCode, and it may be null when the extra is missing.
     */
    private String defaultTabName = "";
    private Runnable pendingRunnable;

    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_login;
    }

    private void setupAgreementText() {
        // The agreement links are clickable spans. They only respond to taps with
        // LinkMovementMethod set, and the transparent highlight stops a coloured box from flashing
        // over a tapped link.
        SpannableString agreementText = PrivateServiceUtil.makeSpannableString2(this,
                false, getResources()
                        .getString(R.string.ez_saas_account_register_agreement5), PackageConfigUtil.getServiceProtocol(),
                PackageConfigUtil.getLoginProtocol());
        tvAgreement.setText(agreementText);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void attemptLogin() {
        // The keyboard is hidden before the check, so it does not cover the privacy dialog or the
        // loading dialog that may follow.
        ViewUtil.hideKeyboard(btnLogin);
        if (!iv_check_box.isSelected()) {
            showPrivacyPolicyDialog();
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        // These three video-monitor keys are reset before any check runs, so they change even when
        // the phone-number check then stops the login.
        SPUtil.put("key_video_monitor_type", 1);
        SPUtil.put("key_video_monitor_group_serial", "");
        SPUtil.put("key_video_monitor_group_name", "");
        String phoneNumber = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        // An invalid mobile number ends the attempt silently, with no message shown. Only a valid
        // number with a non-empty password reaches the presenter, always with an empty captcha.
        if (!PhoneUtil.isMobileNumber(phoneNumber)) {
            return;
        } else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            // The tab name must be set before loginWithCaptcha, so the presenter has it when the
            // request is made.
            presenter.setLoginCode(defaultTabName);
            presenter.loginWithCaptcha(phoneNumber, password, "");
        }
    }

    private void updateLoginButtonState() {
        // The button needs a non-empty username and a password of at least 8 characters. For
        // example, "abc1234" (7 characters) keeps it disabled, and "abc12345" enables it. The
        // agreement checkbox plays no part here; attemptLogin checks it instead.
        btnLogin.setEnabled(!TextUtils.isEmpty(etUsername.getText())
                && !TextUtils.isEmpty(etPassword.getText()) && etPassword.getText().length() >= 8);
    }

    /**
     * Holds the privacy dialog only while it is open. Both of its buttons set the field back to
     * null, so the next unchecked login builds a new dialog.
     */
    private EDAlert messageDialog;

    private void showPrivacyPolicyDialog() {
        // A dialog that already exists is shown again instead of being rebuilt, so repeated taps
        // never stack two privacy dialogs.
        if (messageDialog == null) {
            SpannableStringBuilder alertMessage = new SpannableStringBuilder();
            alertMessage.append(PrivateServiceUtil.makeSpannableString2(LoginActivity.this,
                    false,
                    getResources().getString(R.string.account_login_privacy_policy_message1),
                    PackageConfigUtil.getServiceProtocol(),
                    PackageConfigUtil.getLoginProtocol()));
            messageDialog = new EDAlert.Builder(LoginActivity.this)
                    .setMessage(alertMessage).enableMessageLinkSpan()
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.account_login_agree), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            messageDialog.dismiss();
                            messageDialog = null;
                            // Agreeing counts as ticking the box, which lets later attempts skip
                            // this dialog. doLogin is then called directly, not attemptLogin, so
                            // the checkbox test is not run twice.
                            iv_check_box.setSelected(true);
                            doLogin();
                        }
                    }).setNegativeButton(getString(R.string.account_login_disagree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            messageDialog.dismiss();
                            messageDialog = null;
                        }
                    }).show();
        } else {
            messageDialog.show();
        }
        // Clears focus inside the just-shown dialog, so no view in it starts out focused.
        View view = messageDialog.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    @Override
    public void showErrorDialog(String errorStr) {
        // The positive button's listener does nothing itself; the dialog only reports errorStr.
        new EZDialog.Builder(this)
                .setMessage(errorStr)
                .setPositiveButton(getString(R.string.ys_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    @Override
    protected void initData() {
        // The presenter is started before the force-out record is handed over. loginRecord may be
        // null when the screen was not opened with that extra.
        presenter.start();
        presenter.showForceOutRecord(loginRecord);
    }

    @Override
    protected void initView() {
        // Binding must come first, because setupAgreementText and the listeners below use the
        // bound views.
        ButterKnife.bind(this);
        setupAgreementText();
        // Fills the @Autowired fields from the intent extras. Anything that reads loginRecord or
        // forgetPasswordToLoginPageParam must run after this line.
        ARouter.getInstance().inject(this);
        // The new presenter is not kept here; only setPresenter assigns the presenter field.
        new LoginPresenter(this);

        etUsername.setHint(R.string.account_login_phone_hint);
        etUsername.setInputType(PHONE_INPUT_TYPE);
        etUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reapplies the transformation on each edit so that it follows the eye toggle.
                // Selected means the password is shown as plain text.
                if (!iv_password_visible.isSelected()) {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // The clear buttons are shown only while their field has text. The button state is
                // refreshed on each change to either field.
                ibClearPassword.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ibClearUsername.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setUsername(String username) {
        etUsername.setText(username);
    }

    @Override
    public void showAgreementDialog(String entryType) {
        // Built once and reused on later calls. Agreeing calls presenter.login(), not the captcha
        // login path. The entryType parameter is not read.
        if (agreementDialog == null) {
            agreementDialog = new AccountAgreementDialog(this, new AccountAgreementDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    presenter.login();
                }
            });
        }
        agreementDialog.show();
    }

    @Override
    public void showLoadingDialog() {
        // Waits until the main message queue is idle before showing the dialog. Returning false
        // removes the handler, so it runs exactly once per call.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                showWaitingDialog(getString(R.string.ez_saas_account_loading));
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Either way this screen finishes; the guide screen is opened only when LifecycleList does
        // not already list it.
        if (LifecycleList.activityExist("GuideMainActivity")) {
            finish();
        } else {
            finish();
            ARouter.getInstance().build("/LoginGuide/GuideMainActivity").navigation();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();
        // Measured before the keyboard listener is attached, because onKeyboardPop relies on these
        // values.
        navigationBarHeight = ViewUtil.getNavigationBarHeight(this);
        keyboardMargin = ViewUtil.dp2px(this, 10f);
        final KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.init();
        keyboardHelper.setOnKeyboardStatusChangeListener(new KeyboardHelper.OnKeyboardStatusChangeListener() {
            @Override
            public void onKeyboardPop(int keyboardHeight) {
                // The space below the button is the content height plus the navigation bar, minus
                // the button's bottom edge on screen. For example, 1000 + 120 - 1050 - 150 = -80.
                // That is less than a 30 px margin, so topMargin becomes -80 - 30 = -110, which
                // shifts the content up by 110 px. With enough room, the margin is reset to 0
                // instead.
                keyboardVisible = true;
                int[] location = new int[2];
                btnLogin.getLocationOnScreen(location);
                int btnLoginY = location[1];
                int contentHeight = layoutContent.getHeight() + navigationBarHeight;
                int marginTop = contentHeight - btnLoginY - btnLogin.getHeight();
                if (marginTop < keyboardMargin) {
                    marginTop = marginTop - keyboardMargin;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    layoutParams.topMargin = marginTop;
                    layoutContent.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    if (layoutParams.topMargin != 0) {
                        layoutParams.topMargin = 0;
                        layoutContent.setLayoutParams(layoutParams);
                    }
                }
                LogUtils.log("onKeyboardPop");
            }

            @Override
            public void onKeyboardClose(int keyboardHeight) {
                LogUtils.log("onKeyboardClose");
                keyboardVisible = false;
                // A margin is reset only when it is not already 0, which avoids an extra layout
                // request.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    layoutContent.setLayoutParams(layoutParams);
                }
            }
        });
        // Posting to the view runs the removal after the current message, once the view is
        // attached, instead of during onCreate.
        tvAgreement.post(new Runnable() {
            @Override
            public void run() {
                LifecycleList.remove("MainTabActivity");
            }
        });
        try {
            // getStringExtra returns null when EXTRA_TAB is missing, which replaces the "" default
            // with null.
            defaultTabName = getIntent().getStringExtra("EXTRA_TAB");
            LogUtils.log(TAG, "defaultTabName:" + defaultTabName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This needs the bound views and the injected param, so initView must have run before this
        // point.
        applyForgetPasswordParam();
    }

    @Override
    public void onDestroy() {
        // The dialogs are dismissed before the activity goes away so that their windows are not leaked.
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceLogoutSuccessEvent(DeviceLogoutSuccessEvent event) {
        attemptLogin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AuthCodeEvent event) {
        String phoneNumber = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        // The code from the event is used as the captcha. Unlike doLogin, this path skips the
        // phone and checkbox checks and does not set the login code again.
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
            presenter.loginWithCaptcha(phoneNumber, password, event.code);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R2.id.ibClearUsername, R2.id.ibClearPassword, R2.id.iv_password_visible,
            R2.id.tvForgetPassword, R2.id.btnLogin, R2.id.tvRegister, R2.id.iv_check_box, R2.id.iv_login_back})
    public void onViewClicked(View view) {
        // Ids are compared with R.id values because the bound click listener passes the real view.
        int id = view.getId();
        if (id == R.id.ibClearUsername) {
            etUsername.setText("");

        } else if (id == R.id.ibClearPassword) {
            etPassword.setText("");

        } else if (id == R.id.iv_password_visible) {
            if (iv_password_visible.isSelected()) {
                iv_password_visible.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                iv_password_visible.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            // Moves the cursor to the end of the password after the transformation switch.
            etPassword.setSelection(etPassword.getText().toString().length());

        } else if (id == R.id.tvForgetPassword) {
            //保存协议勾选状态和defaultTabName
            MMKVUtil.setReadProtocolSelected(iv_check_box.isSelected());
            MMKVUtil.setDefaultTabName(defaultTabName);
            // The current username is passed so the forgot-password screen can start with it; the
            // saved values are restored in applyForgetPasswordParam.
            presenter.openForgetPassword(etUsername.getText().toString());

        } else if (id == R.id.iv_login_back) {
            onBackPressed();

        } else if (id == R.id.btnLogin) {
            attemptLogin();

        } else if (id == R.id.tvRegister) {
            // The number is trimmed only for registration; the login paths read the field without
            // trimming.
            String phoneNumber = etUsername.getText().toString().trim();
            presenter.openRegister(phoneNumber);

        } else if (id == R.id.iv_check_box) {
            boolean isSelected = !iv_check_box.isSelected();
            // Toggles the agreement state that attemptLogin reads before it logs in.
            iv_check_box.setSelected(isSelected);
            updateLoginButtonState();
        }
    }

    public void applyForgetPasswordParam() {
        //从忘记密码页返回时，回填账号密码并自动登录
        if (forgetPasswordToLoginPageParam == null) {
            return;
        }
        etUsername.setText(forgetPasswordToLoginPageParam.getAccount());
        etPassword.setText(forgetPasswordToLoginPageParam.getPassword());
        // The checkbox comes back from MMKV, so if it was unticked when leaving, the automatic
        // login shows the privacy dialog instead.
        iv_check_box.setSelected(MMKVUtil.isReadProtocolSelected());
        defaultTabName = MMKVUtil.getDefaultTabName();
        attemptLogin();
    }

    @Override
    public void showWaitingDialog(String message) {
        // The message argument is ignored; the waiting dialog always shows the logging-in text.
        super.showWaitingDialog(getResources().getString(R.string.ys_logining_txt), false);
    }

    @Override
    public void showForceLogoutDialog(String msg) {
        new EZDialog.Builder(this)
                .setTitle(R.string.ys_login_force_out_title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ys_known), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void showAccountLockedDialog() {
        // A stored time of 0 means no lock has been recorded, so a new 30-minute end time is saved
        // and the text becomes "30".
        if (MMKVUtil.getLockedTime() == 0) {
            long millis = System.currentTimeMillis() + 30 * 60 * 1000;
            MMKVUtil.setLockedTime(millis);
            lockedTimeText = String.valueOf(getRemainingLockMinutes((System.currentTimeMillis())));
        } else {
            long currentTime = System.currentTimeMillis();
            // The text is computed from the stored end time before checking whether that time has
            // passed.
            lockedTimeText = String.valueOf(getRemainingLockMinutes(currentTime));
            // An expired lock starts a fresh 30-minute window. The stored time is compared
            // directly, because the minutes part can be 0 for a lock that has already passed.
            if (MMKVUtil.getLockedTime() <= currentTime) {
                long millis = System.currentTimeMillis() + 30 * 60 * 1000;
                MMKVUtil.setLockedTime(millis);
                lockedTimeText = String.valueOf(getRemainingLockMinutes((System.currentTimeMillis())));
            }
        }
        new EZDialog.Builder(this)
                .setTitle(R.string.ez_saas_account_locked)
                .setMessage(String.format(getResources().getString(R.string.ez_saas_account_locked_tips), lockedTimeText))
                .setPositiveButton(getString(R.string.ys_known), getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    public static void start(Context context, String tab) {
        // When MMKV reports this option as disabled, the platform picker opens instead and the tab
        // is dropped.
        if (MMKVUtil.isEnabledByDefault()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("EXTRA_TAB", tab);
            context.startActivity(intent);
        } else {
            context.startActivity(new Intent(context, SelectPlatformActivity.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountRegisteredEvent event) {
        // Logs in with the newly registered credentials and a null captcha, skipping the agreement
        // and phone checks.
        presenter.loginWithCaptcha(event.username, event.password, null);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private long getRemainingLockMinutes(long currentTime) {
        // Formatting to whole seconds and parsing back drops the milliseconds of both times before
        // they are subtracted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String startTime = sdf.format(MMKVUtil.getLockedTime());
        String endTime = sdf.format(currentTime);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date startDate;
        try {
            startDate = df.parse(startTime);
            Date endDate = df.parse(endTime);
            // The difference is the stored end time minus now. For example, 1,800,000 ms gives day
            // 0, hour 0 and min 30. Only the minute part within the hour is kept, so 90 minutes
            // would give 30. Because division truncates toward zero, a time 90 seconds in the past
            // gives -1.
            Long diff = startDate.getTime() - endDate.getTime();
            Long day = diff / (24 * 60 * 60 * 1000);
            Long hour = (diff / (60 * 60 * 1000) - day * 24);
            Long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
            Log.e("tag", "day =" + day);
            Log.e("tag", "hour =" + hour);
            Log.e("tag", "min =" + min);
            lockRemainingMinutes = min;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lockRemainingMinutes;
    }

    @Override
    public void showDeviceLimitDialog(AccountBaseResponse<LoginInfo> accountResponse) {
        new EzDialog.Builder(this)
                .setMessage(R.string.ez_saas_account_device_limit_tips)
                .setPositiveButton(getString(R.string.ez_saas_account_device_limit_to_operate),
                        getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The React Native page gets the host, an empty token, isLogin
                                // false, the device code, the typed phone number and the MD5 of
                                // the typed password. The plain password is never put into the
                                // map.
                                WritableNativeMap params = new WritableNativeMap();
                                params.putString("host", HttpCache.getInstance().getHost());
                                params.putString("accessToken", "");
                                params.putBoolean("isLogin", false);
                                params.putString("deviceCode", MMKVUtil.getDeviceCode());
                                params.putString("phone", etUsername.getText().toString());
                                params.putString("password", MD5Util.md5(etPassword.getText().toString()));
                                ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                                        .navigateToRn("SaaS_IoT_RemoteControl", "TerminalManagement", params);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getString(R.string.ez_saas_account_device_limit_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    public void hideKeyboard() {
        ViewUtil.hideKeyboard(btnLogin);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
