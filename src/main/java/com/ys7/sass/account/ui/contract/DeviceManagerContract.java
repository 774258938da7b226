package com.ys7.sass.account.ui.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;
import com.ys7.saas.common.http.response.DeviceInfo;

import java.util.List;

/**
 * Contract for the account's terminal list: select terminals and unbind them with an SMS code.
 */
public interface DeviceManagerContract {

    interface View extends YsBaseView<Presenter> {
        /** The terminals shown; the presenter marks their selection on these objects. */
        List<DeviceInfo> getDevices();

        void showDevices(List<DeviceInfo> devices);

        void showSelectMode(boolean selectMode);

        void showWaitingDialog();

        void dismissWaitingDialog();

        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {
        void toggleSelectMode();

        void unbindSelectedDevices(String smsAuthCode);

        boolean getMode();

        void setSelectMode(boolean selectModeEnable);

        void onDestroy();
    }
}
