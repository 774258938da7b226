/*
 * Shows an account as an email address and collects a verification code for it. tvGetCode asks the
 * presenter to send a code, and btnNext asks it to verify the typed code. The presenter drives
 * this screen back through the contract methods: it sets the get-code text and enabled state and
 * hides the keyboard. A KeyboardHelper set up in onCreate shifts layoutContent upward when the
 * next button would sit too close to the keyboard, and undoes the shift when the keyboard closes.
 * Going back asks for confirmation first; confirming removes this and two other screen names from
 * LifecycleList, then finishes.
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
import com.ys7.saas.mine.ui.contract.AutnEmailCodeContract;
import com.ys7.saas.mine.ui.presenter.AutnEmailCodePresenter;
import com.ys7.sass.account.ui.widget.KeyboardHelper;
import com.ys7.saas.common.core.util.EmailUtil;

@Route(path = "/mie/AuthEmailCodeActivity")
public class AuthEmailCodeActivity extends YsBaseActivity implements AutnEmailCodeContract.View {

    /**
     * Filled by ARouter injection in initView from the extra named EXTRA_PHONE_NUMBER. Here it is
     * treated as an email address: it is formatted for display, sent for a code and verified.
     */
    @Autowired(name = "EXTRA_PHONE_NUMBER")
    String mAccount;

    /**
     * Assigned only in setPresenter. The tvGetCode and btnNext click branches dereference it.
     */
    private AutnEmailCodeContract.Presenter presenter;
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
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.ys_arrow1)
    YsTextView ysArrow1;
    /**
     * Read once in onCreate. It is added to the content height when measuring the room left below
     * the next button.
     */
    private int navigationBarHeight;
    /**
     * The smallest gap in pixels to keep below the next button, 10dp converted for the screen
     * density.
     */
    private int keyboardMargin;
    private boolean keyboardVisible = false;


    /**
     * Enables next only from four characters upward. For example, "123" leaves it disabled and
     * "1234" enables it.
     */
    private void updateNextButtonState() {
        btnNext.setEnabled(!TextUtils.isEmpty(etCode.getText().toString()) && etCode.getText().toString().length() >= 4);
    }
    @Override
    protected void initData() {
        // Registers this activity with LifecycleList; the exit dialog later removes the matching
        // entry by name.
        LifecycleList.put(this);
        mTetAccount.setText(EmailUtil.formatEmail(mAccount));
        arrowBackLeftRight(ysArrow1);

    }

    @Override
    protected void initView() {
        // Binding must come before the watcher below, which is attached to etCode and updates
        // btnNext and ibClearCode.
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);

        // The created object is not kept here; the presenter field changes only when setPresenter
        // is called.
        new AutnEmailCodePresenter(this);

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change to etCode, including setText from the clear button, so
                // next's enabled state follows the field's current length.
                updateNextButtonState();
                // The clear button appears only from four characters, the same threshold that
                // enables next. Below that it is hidden.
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
        // 动态获取导航栏高度，根据底部按钮位置与键盘位置和屏幕大小关系来计算高度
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

                // With keyboardMargin at 30, the example's -20 falls below it. margin becomes -50,
                // and a topMargin of -50 moves the content up by 50 pixels. When the gap is
                // already at least keyboardMargin, any earlier shift is removed instead.
                if (margin < keyboardMargin) {
                    // 这种情况位置太靠下，需要修正位置
                    margin = margin - keyboardMargin;
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    marginLayoutParams.topMargin = margin;
                    layoutContent.setLayoutParams(marginLayoutParams);
                } else {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutContent.getLayoutParams();
                    // setLayoutParams runs only when a shift is present, so an unshifted layout is
                    // not requested again.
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
                // Undoes any shift applied on pop, so the content returns to its unshifted
                // position.
                if (marginLayoutParams.topMargin != 0) {
                    marginLayoutParams.topMargin = 0;
                    layoutContent.setLayoutParams(marginLayoutParams);
                }
            }
        });
    }

    /**
     * One handler serves all four controls and dispatches on the view id.
     */
    @OnClick({R.id.ys_back, R.id.btnNext, R.id.ibClearCode, R.id.tvGetCode})
    public void onViewClicked(View view) {
        int i = view.getId();

        if (i == R.id.ys_back) {
            showExitDialog();

        } else if (i == R.id.ibClearCode) {
            // Clearing goes through setText, so the text watcher fires: next is disabled and this
            // clear button is hidden.
            etCode.setText("");

        } else if (i == R.id.tvGetCode) {
            //发送验证码
            presenter.getAuthCode(mAccount);

        } else if (i == R.id.btnNext) {
            // Only an empty field is answered with a toast. Any non-empty text goes to the
            // presenter with mAccount.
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
        return R.layout.activity_auth_email_code;
    }

    @Override
    public void showExitDialog() {
        // The negative button confirms leaving and the positive button only dismisses.
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // one of the two buttons must be chosen.
        new EZDialog.Builder(this).setMessage(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_back)
                .setNegativeButton(getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_sure), R.color.brand_color,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removes this screen's name and the two names below from
                                // LifecycleList, then finishes this activity.
                                LifecycleList.remove("AuthEmailCodeActivity");
                                LifecycleList.remove("ModifyEmailActivity");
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
    public void setPresenter(AutnEmailCodeContract.Presenter presenter) {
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
        // Hides the soft keyboard, using btnNext as the view whose window is addressed.
        ViewUtil.hideKeyboard(btnNext);
    }


    @Override
    public Activity getActivity() {
        return this;
    }
}
