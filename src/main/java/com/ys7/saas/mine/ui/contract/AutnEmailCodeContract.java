package com.ys7.saas.mine.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Last step of the e-mail change: a code sent to the new e-mail binds it to the account.
 */
public interface AutnEmailCodeContract {

    interface View extends YsBaseView<Presenter> {
        /** Asks whether to leave the change; leaving closes every screen of the change. */
        void showExitDialog();

        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enable);

        void hideKeyboard();

        void showWaitingDialog();

        void dismissWaitingDialog();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /** Sends a code to the new e-mail and starts the resend countdown. */
        void getAuthCode(String account);

        /** Binds the new e-mail with its code; on success the change screens close. */
        void verifyAuthCode(String account, String code);
    }
}
