package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Contract for the register screen: once the SMS code is sent the presenter runs the resend
 * countdown; it registers phone and password with the code and then logs in.
 */
public interface SetPasswordContract {

    interface View extends YsBaseView<Presenter> {
        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enabled);

        void hideSoftKeyboard();

        void showWaitingDialog(String message);

        void dismissWaitingDialog();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /** The code was sent to phone: starts the resend countdown. */
        void sendCaptcha(String phone);

        void register(String phone, String password, String captcha);

        void cancelCountdown();
    }
}
