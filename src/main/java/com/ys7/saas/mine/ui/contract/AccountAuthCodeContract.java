package com.ys7.saas.mine.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Verifies the account by a code sent to its phone or e-mail before the phone or e-mail is
 * changed.
 */
public interface AccountAuthCodeContract {

    interface View extends YsBaseView<Presenter> {
        void setGetCodeText(String text);

        void setGetCodeEnabled(boolean enabled);

        void hideKeyboard();

        void showWaitingDialog();

        void dismissWaitingDialog();

        /** The code was right and the change screen opened. */
        void onAuthComplete();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /** Sends a code to the account (phone number or e-mail) and starts the resend countdown. */
        void getAuthCode(String account);

        /**
         * Checks the code sent to the account; when right, opens the change screen.
         *
         * @param accountType "1" a phone change follows, "2" an e-mail change
         */
        void verifyAuthCode(String account, String code, String accountType);
    }
}
