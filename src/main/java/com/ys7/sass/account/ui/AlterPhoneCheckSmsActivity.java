/*
 * Second step of changing the phone number. It shows which number the SMS code goes to and
 * requests the code as soon as its data is set up. A 60-second countdown then keeps the resend
 * button disabled. When the code input is complete, the keyboard is hidden and a change request is
 * built from the new number, the earlier SMS code and the entered code. Each new countdown first
 * disposes the previous one, and onDestroy disposes it so no tick touches the views afterwards.
 */
package com.ys7.sass.account.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.jkb.vcedittext.VerificationAction;
import com.jkb.vcedittext.VerificationCodeEditText;
import com.ys7.saas.account.R;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTitleBar;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.request.app.ModifyPhoneRequest;
import com.ys7.sass.account.util.PhoneUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

@Route(path = "/account/AlterPhoneCheckSmsActivity")
public class AlterPhoneCheckSmsActivity extends YsBaseActivity {

    @BindView(R2.id.titleBar)
    YsTitleBar titleBar;
    @BindView(R2.id.tvTargetTip)
    TextView tvTargetTip;
    @BindView(R2.id.etSmsCode)
    VerificationCodeEditText etSmsCode;
    @BindView(R2.id.tvSendCodeTip)
    TextView tvSendCodeTip;
    @BindView(R2.id.tvSendCode)
    TextView tvSendCode;
    @Autowired(name = "EXTRA_PHONE_NUMBER")
    String phone;
    /**
     * Code from the earlier step, passed on unchanged as the request's first code.
     */
    @Autowired(name = "EXTRA_SMSCODE")
    String smsCode1;
    /**
     * Kept so a running countdown can be stopped before a restart or on destroy.
     */
    private Disposable countdownSubscription;
    private String resendCodeFormat;
    /**
     * Set only by onInputCompleted, just before submitPhoneChange reads it.
     */
    private String inputSmsCode;


    @Override
    protected int provideLayoutId() {
        return R.layout.ys_account_terminal_add_sms;
    }

    private void startCountdown() {
        // Disposing first stops two timers from writing to the same button when resend is tapped
        // again.
        cancelCountdown();
        tvSendCode.setEnabled(false);
        // intervalRange(1, 60, 0, 1 s) emits 1 to 60, the first value at once and then one per
        // second. Placing observeOn before doOnNext runs the text updates on the main thread.
        Observable.intervalRange(1, 60, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Shows 60 - n, so the label counts 59, 58 and so on down to 0 over about
                        // a minute.
                        tvSendCode.setText(String.format(resendCodeFormat, 60 - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // On completion, resend is enabled again with its idle label.
                        tvSendCode.setText(getResources().getString(R.string.ys_resend_code_enable));
                        tvSendCode.setEnabled(true);
                    }
                })
                .subscribe(new YsCallback<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countdownSubscription = d;
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    /**
     * 修改手机号提交短信验证码校验
     * 提交修改手机号
     */
    private void submitPhoneChange() {
        showWaitingDialog(null);
        ModifyPhoneRequest request = new ModifyPhoneRequest();
        request.setPhone(phone);
        request.setSmsCode1(smsCode1);
        request.setSmsCode2(inputSmsCode);
    }


    @Override
    protected void initData() {
        ARouter.getInstance().inject(this);
        // Uses bound views, so ButterKnife.bind in initView must have run first. The resend format
        // is read before requestSmsCode starts the countdown that uses it.
        tvTargetTip.setText(String.format(getString(R.string.ys_send_sms_tip), PhoneUtil.formatPhone(phone)));
        resendCodeFormat = getString(R.string.ys_resend_code);
        requestSmsCode();
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        showWaitingDialog(null);
        // Disabled at once so a second tap cannot fire before the countdown starts.
        tvSendCode.setEnabled(false);
        ModifyPhoneRequest request = new ModifyPhoneRequest();
        request.setPhone(phone);
        request.setSmsCode1(smsCode1);
        // Hidden in initView until the first request, then left visible.
        tvSendCode.setVisibility(View.VISIBLE);
        startCountdown();
    }


    @Override
    protected void initView() {
        ButterKnife.bind(this);
        titleBar.setTitle("修改手机号");
        // The resend button stays hidden until requestSmsCode runs from initData.
        tvSendCode.setVisibility(View.GONE);
        etSmsCode.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence text) {
                // Runs once the verification field reports all code boxes filled.
                ViewUtil.hideKeyboard(etSmsCode);
                inputSmsCode = text.toString();
                submitPhoneChange();
            }
        });
        titleBar.setNavBackListener(new YsTitleBar.DrawableLeftClickListener() {
            @Override
            public void OnDrawableLeftClick() {
                // The keyboard is hidden using the code field's window token before the activity
                // finishes.
                hideKeyboard();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        cancelCountdown();
        super.onDestroy();
    }

    private void cancelCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
            // The handle is cleared only after disposing; an already disposed handle is left as it
            // is.
            countdownSubscription = null;
        }
    }

    @OnClick(R2.id.tvSendCode)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvSendCode) {
            requestSmsCode();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the code field's window token, so it needs that view to still be attached.
            inputMethodManager.hideSoftInputFromWindow(etSmsCode.getWindowToken(), 0);
        }
    }
}
