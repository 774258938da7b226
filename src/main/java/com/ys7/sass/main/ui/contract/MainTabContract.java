/*
 * Defines the view and presenter pair for the main tab. The presenter checks for app updates,
 * handles login records and reports download progress. The view offers refresh, loading, messages
 * and its Activity.
 */
package com.ys7.sass.main.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;
import com.ys7.saas.common.http.response.app.LoginRecord;

public interface MainTabContract {

    interface View extends YsBaseView<Presenter> {
        void refreshView();

        void showLoading(boolean show);

        Activity getContext();

        void showMessage(String msg);
    }

    interface Presenter extends YsBasePresenter {
        void checkVersion();

        void handleLoginRecord(LoginRecord loginRecord);

        void setDownloadProgress(int progress);
    }
}
