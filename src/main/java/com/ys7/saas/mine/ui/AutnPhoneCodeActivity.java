/*
 * Shows an account as a formatted phone number and collects a verification code for it. tvGetCode
 * sends mAccount to the presenter to request a code, and btnNext passes the typed code to the
 * presenter for checking. The presenter talks back through the contract methods: it updates the
 * get-code label and enabled state and hides the keyboard. A KeyboardHelper registered in onCreate
 * lifts layoutContent when the next button would sit too close to the keyboard, and resets it on
 * close. The back control opens a confirmation dialog; confirming drops three screen names from
 * LifecycleList and finishes.
 */
package com.ys7.saas.mine.ui;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.ui.contract.AutnPhoneCodeContract;
import com.ys7.saas.mine.ui.presenter.AutnPhoneCodePresenter;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.sass.account.util.PhoneUtil;

@Route(path = "/mie/AutnPhoneCodeActivity")
public class AutnPhoneCodeActivity extends YsBaseActivity implements AutnPhoneCodeContract.View {

    /**
     * Injected by ARouter in initView from the route extra EXTRA_PHONE_NUMBER. It is used as the
     * phone number to display, request a code for and verify against.
     */
    @Autowired(name = "EXTRA_PHONE_NUMBER")
    String mAccount;

    /**
     * Set only through setPresenter. The tvGetCode and btnNext branches of onViewClicked call it.
     */
    private AutnPhoneCodeContract.Presenter presenter;
    @BindView(R.id.tvAccount)
    TextView mTetAccount;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.ibClearCode)
    View ibClearCode;
    @BindView(R.id.tvGetCode)
    TextView tvGetCode;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.ys_back)
    View back;
    @BindView(R.id.ys_arrow1)
    YsTextView ysArrow1;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    /**
     * Added to layoutContent's height in onKeyboardPop when computing the space under the next
     * button.
     */
    private int navigationBarHeight;
    /**
     * Target gap in pixels between the next button and the keyboard, from 10dp.
     */
    private int keyboardMargin;
    private boolean keyboardVisible = false;

    /**
     * Next is enabled only when etCode holds four or more characters. For example, "12" disables
     * it and "12345" enables it.
     */
    private void updateNextButtonState() {
        btnNext.setEnabled(!TextUtils.isEmpty(etCode.getText().toString()) && etCode.getText().toString().length() >= 4);
    }
    @Override
    protected void initData() {
        arrowBackLeftRight(ysArrow1);
        mTetAccount.setText(PhoneUtil.formatPhone(mAccount));
        // Registers this activity so the exit dialog can later remove it from LifecycleList by
        // name.
        LifecycleList.put(this);
    }

    @Override
    protected void initView() {
        // Views are bound first because the watcher added below reads etCode and changes btnNext
        // and ibClearCode.
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);

        // The new object is not stored here; the presenter field is filled only by setPresenter.
        new AutnPhoneCodePresenter(this);


        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Called on each text change, so next's state tracks the field even when the text
                // is replaced with setText.
                updateNextButtonState();
                // The clear button shows only from four characters, matching next's threshold.
                if (charSequence.length() >= 4) {
                    ibClearCode.setVisibility(View.VISIBLE);
                } else {
                    ibClearCode.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 动态获取导航栏高度
        navigationBarHeight = ViewUtil.getNavigationBarHeight(this);
        // 发送验证码框底部与键盘的目标距离
        keyboardMargin = ViewUtil.dp2px(this, 10.0F);

        // 监听键盘弹起事件
        KeyboardHelper keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.init();
        keyboardHelper.setOnKeyboardStatusChangeListener(new KeyboardHelper.OnKeyboardStatusChangeListener() {
            @Override
            public void onKeyboardPop(int keyboardSize) {
                keyboardVisible = true;
                // 获取下一步按钮在屏幕上的位置
                int[] locationGet = new int[2];
                btnNext.getLocationOnScreen(locationGet);
                // 获取底部按钮的y坐标
                int y = locationGet[1];
                // 按钮底部到容器底部的剩余距离
                int margin = layoutContent.getHeight() + navigationBarHeight - y - btnNext.getHeight();

                // With keyboardMargin at 30, the example's 50 is not below it, so the else branch
                // clears any earlier shift. A result of 10 would instead become -20 and move the
                // content up by 20 pixels.
                if (margin < keyboardMargin) {
                    // 这种情况位置太靠下，需要修正位置
                    margin = margin - keyboardMargin;
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    marginLayoutParams.topMargin = margin;
                    layoutContent.setLayoutParams(marginLayoutParams);
                } else {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    // Writes the layout params back only when a shift exists, so nothing is
                    // re-laid out when the margin is already 0.
                    if (marginLayoutParams.topMargin != 0) {
                        marginLayoutParams.topMargin = 0;
                        layoutContent.setLayoutParams(marginLayoutParams);
                    }
                }
            }

            @Override
            public void onKeyboardClose(int keyboardSize) {
                keyboardVisible = false;
                // 键盘收起，需要完成容器位置的恢复
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                // Any topMargin set on pop is reset to 0 when the keyboard closes.
                if (marginLayoutParams.topMargin != 0) {
                    marginLayoutParams.topMargin = 0;
                    layoutContent.setLayoutParams(marginLayoutParams);
                }
            }
        });
    }

    /**
     * All four controls share this handler, which branches on the view id.
     */
    @OnClick({R.id.ys_back, R.id.btnNext, R.id.ibClearCode, R.id.tvGetCode})
    public void onViewClicked(View view) {
        int i = view.getId();

        if (i == R.id.ys_back) {
            showExitDialog();

        } else if (i == R.id.ibClearCode) {
            // setText("") also triggers the watcher, which disables next and hides the clear
            // button. Next is additionally disabled directly on the following line.
            etCode.setText("");
            btnNext.setEnabled(false);
        } else if (i == R.id.tvGetCode) {
            //发送验证码
            presenter.getAuthCode(mAccount);

        } else if (i == R.id.btnNext) {
            // An empty code only shows a toast. Otherwise the account and typed code go to
            // verifyAuthCode.
            if (TextUtils.isEmpty(etCode.getText().toString())) {
                ToastUtils.toast(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_input_code));
            } else {
                //校验验证码
                presenter.verifyAuthCode(mAccount, etCode.getText().toString());
            }
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_auth_phone_code;
    }

    @Override
    public void showExitDialog() {
        // The confirming action is the negative button; the positive button just dismisses.
        // setCancelable(false) means only these buttons can close the dialog.
        new EZDialog.Builder(this).setMessage(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_back)
        .setNegativeButton(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_sure) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Drops this screen's name and the two names below from LifecycleList, then
                // finishes this activity.
                LifecycleList.remove("AutnPhoneCodeActivity");
                LifecycleList.remove("ModifyPhoneActivity");
                LifecycleList.remove("AccountAuthCodeActivity");
                finish();
                dialogInterface.dismiss();
            }
            }).setPositiveButton(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_cancel),
                getResources().getColor(R.color.brand_color), 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    @Override
    public void setPresenter(AutnPhoneCodeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setGetCodeText(String text) {
        tvGetCode.setText(text);
    }

    @Override
    public void setGetCodeEnabled(boolean enable) {
        tvGetCode.setEnabled(enable);
    }

    @Override
    public void hideKeyboard() {
        // Hides the soft keyboard through btnNext's window.
        ViewUtil.hideKeyboard(btnNext);
    }


    @Override
    public Activity getActivity() {
        return this;
    }
}
