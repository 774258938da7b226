/*
 * Handles the forgot-password entry screen. Its one action hides the keyboard and opens
 * SetNewPasswordActivity, passing the entered phone as EXTRA_PHONE_NUMBER; start does nothing.
 */
package com.ys7.sass.account.ui.presenter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.sass.account.ui.contract.NewForgetPasswordContract;

public class NewForgetPasswordPresenter implements NewForgetPasswordContract.Presenter {
    private final NewForgetPasswordContract.View view;

    public NewForgetPasswordPresenter(NewForgetPasswordContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void openSetNewPassword(String phone) {
        view.hideSoftInput();
        ARouter.getInstance().build("/account/SetNewPasswordActivity")
                .withString("EXTRA_PHONE_NUMBER", phone).navigation();
    }

    @Override
    public void start() {

    }

}
