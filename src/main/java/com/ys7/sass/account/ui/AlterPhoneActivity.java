/*
 * First step of changing the account's phone number. The user enters a new number, which must
 * differ from the current one and pass a mobile-number check. It is then handed, together with the
 * SMS code received from the previous step, to AlterPhoneCheckSmsActivity. The screen subscribes
 * to EventBus and finishes when a ModifyUserInfoEvent arrives, so it closes once the change is
 * reported.
 */
package com.ys7.sass.account.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.account.R2;
import com.ys7.saas.common.core.event.ModifyUserInfoEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.http.request.app.ModifyPhoneRequest;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.util.UserData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/account/AlterPhoneActivity")
public class AlterPhoneActivity extends YsBaseActivity {

    @BindView(R2.id.etPhone)
    EditText etPhone;
    @BindView(R2.id.ibClearPhone)
    YsTextView ibClearPhone;
    @BindView(R2.id.btnNextStep)
    Button btnNextStep;
    /**
     * SMS code from the previous step, injected by ARouter in initData. It is only forwarded,
     * never checked here.
     */
    @Autowired(name = "EXTRA_SMSCODE")
    String smsCode;


    @Override
    protected int provideLayoutId() {
        return R.layout.ys_activity_alter_phone;
    }

    @Override
    protected boolean registerEventBus() {
        // Returning true has the base class register this activity with EventBus, so
        // onMessageEvent receives events.
        return true;
    }

    @Override
    protected void initData() {
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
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
    }

    @OnClick({R2.id.ibClearPhone, R2.id.btnNextStep})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibClearPhone) {//清空手机号
            etPhone.setText("");
        } else if (id == R.id.btnNextStep) {
            // 下一步
            if (UserData.getUserInfo().mobile.equals(etPhone.getText().toString())) {
                showToast("待修改手机号与原手机号一致未变更");
                return;
            }
            if (PhoneUtil.isMobileNumber(etPhone.getText().toString())) {
                // The new number (trimmed) and the first SMS code travel as route extras. The next
                // screen reads them under the same keys.
                ARouter.getInstance().build("/account/AlterPhoneCheckSmsActivity")
                        .withString("EXTRA_PHONE_NUMBER", etPhone.getText().toString().trim())
                        .withString("EXTRA_SMSCODE", smsCode)
                        .navigation();
            } else {
                // This toast also appears when the number is non-empty but fails the format check.
                showToast("请输入正确的手机号");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ModifyUserInfoEvent event) {
        // Runs on the main thread and closes this step once the user info change event is posted.
        finish();
    }

    /**
     * 构建用户手机号码变更请求
     */
    private void requestPhoneChange() {
        showWaitingDialog(null);
        ModifyPhoneRequest request = new ModifyPhoneRequest();
        request.setPhone(etPhone.getText().toString().trim());
        request.setSmsCode1(smsCode);
    }

    /**
     * 更新下一步按钮
     */
    private void updateNextButton() {
        // Only emptiness controls the button; the format is checked on click.
        boolean phoneEmpty = TextUtils.isEmpty(etPhone.getText().toString());
        btnNextStep.setEnabled(!phoneEmpty);
    }

}
