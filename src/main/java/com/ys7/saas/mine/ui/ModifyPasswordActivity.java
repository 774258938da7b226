/*
 * Checks that the old password is not empty and that the new one passes CheckPasswordLevelUtils,
 * then sends both as MD5 hashes through UserApiSdk.modifyPassword. On success the stored global
 * account password is replaced with the new hash and the screen closes. On failure
 * AccountAutnCodePresenter.toastCodeError chooses the message. A waiting dialog covers the request
 * and is dismissed in both callbacks.
 */
package com.ys7.saas.mine.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;
import com.ys7.saas.mine.ui.presenter.AccountAutnCodePresenter;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.util.CheckPasswordLevelUtils;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.request.ModifyPasswordRequest;

/**
 * Changes the account's password: the old one and a new one that passes the register screen's
 * rule, both sent as MD5 like the login's. A refusal shows the server's message.
 */
@Route(path = "/mie/ModifyPasswordActivity")
public class ModifyPasswordActivity extends YsBaseActivity {

    @BindView(R2.id.ys_arrow1)
    YsTextView ysArrow1;
    @BindView(R2.id.et_old_password)
    EditText etOldPassword;
    @BindView(R2.id.et_new_password)
    EditText etNewPassword;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        arrowBackLeftRight(ysArrow1);
    }

    @OnClick({R2.id.ys_back, R2.id.btnNext})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ys_back) {
            finish();
            return;
        }
        String oldPassword = etOldPassword.getText().toString();
        // Final so that the callback can hash it again for storage after success.
        final String newPassword = etNewPassword.getText().toString();
        // The old password is only checked for being non-empty here; whether it matches is left to
        // the request.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast(R.string.ez_saas_mine_old_password_hint);
            return;
        } else if (!CheckPasswordLevelUtils.isPasswordLevelValid(newPassword)) {
            showToast(R.string.ez_saas_account_change_password_rank_fail);
            return;
        }
        ModifyPasswordRequest request = new ModifyPasswordRequest();
        // Only the hashes go into the request, never the typed text.
        request.setOldPassword(MD5Util.md5(oldPassword));
        request.setNewPassword(MD5Util.md5(newPassword));
        showWaitingDialog();
        UserApiSdk.modifyPassword(request, new SaasCallback<AccountBaseResponse>() {
            @Override
            public void onSuccess(AccountBaseResponse response) {
                dismissWaitingDialog();
                // Saved only on success, so a refused change leaves the stored hash as it was.
                MMKVUtil.setGlobalAccountPassword(MD5Util.md5(newPassword));
                showToast(R.string.ys_change_password_succeed);
                finish();
            }

            @Override
            public void onError(SaasError error) {
                dismissWaitingDialog();
                // Error code "0" shows the exception, 60109 and 60111 show the code texts, and
                // anything else shows the server's message.
                AccountAutnCodePresenter.toastCodeError(ModifyPasswordActivity.this, error);
            }
        });
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_modify_password;
    }
}
