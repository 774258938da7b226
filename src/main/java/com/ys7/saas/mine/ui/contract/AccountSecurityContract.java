package com.ys7.saas.mine.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Account security screen: shows the bound phone and e-mail; the presenter refreshes the member
 * info and decides how a change of e-mail or phone is verified.
 */
public interface AccountSecurityContract {

    interface View extends YsBaseView<Presenter> {
        void showMessage(String message);

        void setEmailText(String email);

        void setPhoneText(String phone);

        /** Verification by e-mail or phone before a phone change. */
        void showChooseAuthTypeDialog();

        /** Verification by e-mail or phone before an e-mail change. */
        void showModifyEmailTypeDialog();

        void navigateToModifyEmail();

        void navigateToModifyPhone();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /** Loads the member info again and shows its phone and e-mail. */
        void refreshUserInfo();

        /**
         * @param type 1 a phone change, 2 an e-mail change
         */
        void checkAuthType(int type);
    }
}
