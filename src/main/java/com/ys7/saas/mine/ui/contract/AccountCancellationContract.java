package com.ys7.saas.mine.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Account cancellation: the presenter asks the server whether the account may be cancelled now.
 */
public interface AccountCancellationContract {

    interface View extends YsBaseView<Presenter> {
        /** The account can't be cancelled now; only acknowledged. */
        void showCancelConfirmDialog();

        /** The account may be cancelled: asks to send the SMS code to the bound mobile. */
        void showSendCodeDialog();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /**
         * Checks whether the logged-in account may be cancelled and shows the matching dialog.
         *
         * @param account unused by the check, which is made for the logged-in account (the screen
         *                passes "")
         */
        void checkCancellation(String account);
    }
}
