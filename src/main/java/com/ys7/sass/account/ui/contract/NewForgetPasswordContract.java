package com.ys7.sass.account.ui.contract;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

/**
 * Contract for the forgotten-password entry screen: the account is taken and the new-password
 * screen opened for it.
 */
public interface NewForgetPasswordContract {

    interface View extends YsBaseView<Presenter> {
        void hideSoftInput();
    }

    interface Presenter extends YsBasePresenter {
        void openSetNewPassword(String phone);
    }
}
