/*
 * Shows a login screen that asks for an SMS code for an account whose username and password arrive
 * as Intent extras, and hands code sending and login to a NoAuthDeviceContract presenter. initView
 * binds the views, injects the extras, creates the presenter and at once requests a first code.
 * initData then shows the username formatted as a phone number or an email address. The presenter
 * drives the screen back through the View methods: the get-code text and its enabled state,
 * keyboard hiding, and the restricted-account and device-limit dialogs. A keyboard listener
 * registered in onCreate shifts the content up when the complete button would sit too close to the
 * keyboard.
 */
package com.ys7.sass.account.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.bridge.WritableNativeMap;
import com.videogo.ysmp.widget.EzDialog;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.R;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.ui.contract.NoAuthDeviceContract;
import com.ys7.sass.account.ui.presenter.NoAuthDevicePresenter;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.sass.account.util.PhoneUtil;

/**
 * <p>
 * 无授权权限的设备的登录界面
 */

@Route(path = "/account/NoAuthDeviceSmsActivity")
public class NoAuthDeviceSmsActivity extends YsBaseActivity
        implements NoAuthDeviceContract.View {


    /**
     * Injected in initView, read by both presenter calls, and sent as the phone parameter of the
     * device-limit page whatever its format.
     */
    @Autowired(name = "EXTRA_USERNAME")
    String username;
    @Autowired(name = "EXTRA_PASSWORD")
    String mPassword;

    @BindView(R2.id.ys_back_left)
    YsTextView mTetBack;
    @BindView(R2.id.tet_account)
    TextView mTetAccount;
    @BindView(R2.id.etCode)
    EditText etCode;
    @BindView(R2.id.tvGetCode)
    TextView tvGetCode;
    @BindView(R2.id.ibClearCode)
    View ibClearCode;
    @BindView(R2.id.btnComeplete)
    Button btnComeplete;
    @BindView(R2.id.resizeLinearLayout)
    RelativeLayout layoutContent;

    /**
     * Assigned only through setPresenter; the first code request in initView and every click
     * dereference it.
     */
    private NoAuthDeviceContract.Presenter presenter;
    private boolean keyboardShown = false;
    /**
     * 10dp in pixels: the smallest gap the keyboard callback keeps between the complete button's
     * bottom and the bottom of the available area.
     */
    private int minMarginPx;
    private int navBarHeight;

    @Override
    protected int provideLayoutId() {
        return com.ys7.saas.account.R.layout.activity_no_auth_device_sms;

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Measured once; the keyboard callback adds it to the content height when working out the
        // room left below the button.
        navBarHeight = ViewUtil.getNavigationBarHeight(this);
        minMarginPx = ViewUtil.dp2px(this, 10f);

        // 系统键盘监听
        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        // The listener below reads btnComeplete and layoutContent, so it relies on ButterKnife
        // binding having run before the keyboard first opens.
        keyboardHelper.init();
        keyboardHelper.setOnKeyboardStatusChangeListener(new KeyboardHelper.OnKeyboardStatusChangeListener() {
            @Override
            public void onKeyboardPop(int keyboardHeightMore) {
                keyboardShown = true;

                int[] location = new int[2];
                // location[1] is the screen y of the button's top edge.
                btnComeplete.getLocationOnScreen(location);
                int top = location[1];
                // Room under the button: content height plus navigation bar height minus button
                // top and button height. Example: 1800 + 120 - 1700 - 150 gives 70 px.
                int padding = layoutContent.getHeight() + navBarHeight - top - btnComeplete.getHeight();
                // When short, the content is moved up by a negative top margin equal to the
                // shortfall. Example: padding -30 with a 30 px minimum gives a margin of -60,
                // which brings the gap back to exactly 30 px.
                if (padding < minMarginPx) {
                    int topMargin = padding - minMarginPx;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    layoutParams.topMargin = topMargin;
                    layoutContent.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    // Resets only when an earlier pop left a shift, so an unshifted layout gets no
                    // extra setLayoutParams call.
                    if (layoutParams.topMargin != 0) {
                        layoutParams.topMargin = 0;
                        layoutContent.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onKeyboardClose(int keyboardHeightLess) {
                keyboardShown = false;

                // Closing the keyboard always returns the content to its unshifted position.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                if (layoutParams.topMargin != 0) {
                    layoutParams.topMargin = 0;
                    layoutContent.setLayoutParams(layoutParams);
                }
            }
        });


    }

    @Override
    protected void initView() {
        // Binding must come first because the text watcher and arrowLeftRight below use etCode and
        // mTetBack.
        ButterKnife.bind(this);

        // Injection must come before the sendSmsCode call at the end of this method, which reads
        // username and mPassword.
        ARouter.getInstance().inject(this);

        // The instance is not kept here; presenter becomes non-null only if this constructor calls
        // setPresenter on the view, which the sendSmsCode call below requires.
        new NoAuthDevicePresenter(this);

        // 验证码输入满4位后才可点击完成
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field is measured after every edit, so pasting and deleting count too:
                // 3 characters disable the button, 4 or more enable it.
                btnComeplete.setEnabled(etCode.getText().length() >= 4);
            }
        });

        arrowLeftRight(mTetBack);

        // The first code is sent as soon as the screen opens, without waiting for a tap on
        // tvGetCode.
        presenter.sendSmsCode(username, mPassword);

    }


    @Override
    protected void initData() {
        // A mobile number is shown through PhoneUtil.formatPhone; anything else is treated as an
        // email address.
        if (PhoneUtil.isMobileNumber(username)) {
            mTetAccount.setText(PhoneUtil.formatPhone(username));
        } else {
            mTetAccount.setText(EmailUtil.formatEmail(username));
        }
    }


    @Override
    public void showError(String error) {

    }

    /**
     * Bound with R2 constants in the annotation, but dispatched by comparing the clicked view's id
     * with R ids, the values the views carry at runtime.
     */
    @OnClick({R2.id.tvGetCode, R2.id.btnComeplete, R2.id.ys_back})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == com.ys7.saas.account.R.id.tvGetCode) {
            // A tap resends with the same username and password as the automatic first request.
            presenter.sendSmsCode(username, mPassword);
        } else if (id == com.ys7.saas.account.R.id.btnComeplete) {
            // The injected credentials are sent with the typed code; once the field has changed,
            // the watcher keeps this button disabled below 4 characters.
            presenter.login(username, mPassword, etCode.getText().toString());
        } else if (id == com.ys7.saas.account.R.id.ys_back) {
            finish();
        }
    }

    /**
     * 设置获取验证码按钮的文字
     */
    @Override
    public void setGetCodeText(String text) {
        tvGetCode.setText(text);
    }


    /**
     * 设置Enable
     */
    @Override
    public void setGetCodeEnabled(boolean enabled) {
        tvGetCode.setEnabled(enabled);
    }


    @Override
    public void showDeviceLimitDialog() {
        // Not cancelable, so only one of its two buttons can close it.
        new EzDialog.Builder(this)
                .setMessage(com.ys7.saas.account.R.string.ez_saas_account_device_limit_tips)
                .setPositiveButton(getString(com.ys7.saas.account.R.string.ez_saas_account_device_limit_to_operate), getResources().getColor(com.ys7.saas.account.R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Parameters for the React Native page: the HttpCache host, an empty
                        // accessToken with isLogin false, the stored device code, the username
                        // under phone, and the MD5 of the plain password.
                        WritableNativeMap params = new WritableNativeMap();
                        params.putString("host", HttpCache.getInstance().getHost());
                        params.putString("accessToken", "");
                        params.putBoolean("isLogin", false);
                        params.putString("deviceCode", MMKVUtil.getDeviceCode());
                        params.putString("phone", username);
                        params.putString("password", MD5Util.md5(mPassword));
                        ARouterServiceProvider
                                .provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                                .navigateToRn("SaaS_IoT_RemoteControl", "TerminalManagement", params);
                        // This screen is closed after navigating, so backing out of the new page
                        // does not return here.
                        finish();
                    }
                })
                .setNegativeButton(getString(com.ys7.saas.account.R.string.ez_saas_account_device_limit_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog and leaves the user on the code screen.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 账号受限，暂不能登录
     */
    @Override
    public void showLoginRestrictedTip() {
        // One button that only dismisses; nothing is navigated or finished.
        new EzDialog.Builder(this)
                .setMessage(com.ys7.saas.account.R.string.ez_saas_account_locked)
                .setPositiveButton(getString(com.ys7.saas.account.R.string.ys_known), getResources().getColor(com.ys7.saas.account.R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 收起键盘
     */
    @Override
    public void hideKeyboard() {
        // Passes the complete button as the view that ViewUtil.hideKeyboard works from.
        ViewUtil.hideKeyboard(btnComeplete);
    }


    @Override
    public void setPresenter(NoAuthDeviceContract.Presenter presenter) {
        // Called from the presenter side to attach itself; initView depends on this having
        // happened.
        this.presenter = presenter;
    }

    @Override
    public void dismissLoading() {

    }


    @Override
    public void arrowLeftRight(YsTextView mTetBack) {
        // Sets the common module's ys_icon_back string as the back label's text.
        mTetBack.setText(R.string.ys_icon_back);
    }

    @Override
    public Activity getActivity() {
        return this;
    }


}
