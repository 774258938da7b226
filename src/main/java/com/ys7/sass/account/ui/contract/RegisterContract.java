package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Contract for the account-upgrade form: the presenter checks the phone, sends the SMS code with
 * its countdown and registers phone, password and code; the view shows the code and
 * account-exists hints.
 */
public interface RegisterContract {

    interface View extends YsBaseView<Presenter> {
        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enable);

        void setAccountExistVisible(boolean visible);

        void setCodeWrongVisible(boolean show);

        void showWaitingDialog(String message);

        void dismissWaitingDialog();

        void showToast(String msg);

        void showToast(@StringRes int resId);

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        void sendSmsCode(String phone);

        /** extra: the screen passes an empty string; it is not sent. */
        void register(String phone, String password, String captcha, String extra);

        void toLogin();

        void gotoCustomerService();

        void destroy();
    }
}
