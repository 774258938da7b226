/*
 * Splits the bind screen into two parts. The presenter sends the code, cancels the countdown and
 * binds. The view takes the countdown text and enabled state, the waiting dialog, keyboard hiding
 * and the success callback.
 */
package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Contract for binding an account to a phone number with an SMS code.
 */
public interface BindAccountContract {

    interface View extends YsBaseView<Presenter> {
        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enabled);

        void showWaitingDialog(String message);

        void dismissWaitingDialog();

        void hideSoftInput();

        void onBindSuccess();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        void sendAuthCode(String phone);

        void cancelCountdown();

        void bindAccount(String username, String code);
    }
}
