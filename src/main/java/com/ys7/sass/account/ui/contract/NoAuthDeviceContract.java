package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Contract for the SMS login of a terminal the account has not bound yet: the presenter sends the
 * code for account and password and logs in with it; the view shows the countdown, the waiting
 * and the terminal-limit or login-restricted tips.
 */
public interface NoAuthDeviceContract {

    interface View extends YsBaseView<Presenter> {
        void showError(String error);

        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enabled);

        void showDeviceLimitDialog();

        /** The account may not log in for now (too many wrong passwords). */
        void showLoginRestrictedTip();

        void hideKeyboard();

        void showWaitingDialog(String message);

        void dismissWaitingDialog();

        void dismissLoading();

        void showToast(String msg);

        void showToast(@StringRes int resId);

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        void sendSmsCode(String phone, String password);

        void cancelCountdown();

        void login(String phoneNumber, String psw, String captcha);
    }
}
