package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import androidx.annotation.StringRes;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.app.LoginRecord;

/**
 * Contract for the password login screen: the view fills in the last account, shows the waiting,
 * error, force-out, locked and terminal-limit dialogs; the presenter logs in (with or without a
 * captcha) and opens the forgotten-password and register screens.
 */
public interface LoginContract {

    interface View extends YsBaseView<Presenter> {
        /** The account last logged in with, filled into the phone field. */
        void setUsername(String username);

        void hideKeyboard();

        void showAgreementDialog(String entryType);

        void showLoadingDialog();

        void showWaitingDialog(String message);

        void dismissWaitingDialog();

        void showErrorDialog(String errorStr);

        /** Tells that this account was logged out by another login; msg names when. */
        void showForceLogoutDialog(String msg);

        void showAccountLockedDialog();

        /** The account has reached its terminal limit; the response may be null. */
        void showDeviceLimitDialog(AccountBaseResponse<LoginInfo> accountResponse);

        void showToast(String msg);

        void showToast(@StringRes int resId);

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        /** The tab to open after login, kept with the login info. */
        void setLoginCode(String code);

        void openForgetPassword(String accountName);

        void openRegister(String accountName);

        /** Logs in again with the account, password and captcha of the last attempt. */
        void login();

        void loginWithCaptcha(String account, String password, String captcha);

        /** Shows the force-out tips for a record of the login that logged this one out; null does nothing. */
        void showForceOutRecord(LoginRecord record);

        void killOtherActivities(Activity activity);
    }
}
