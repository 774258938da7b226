/*
 * Unbinds selected devices using an SMS code, and keeps a selection-mode flag for a device list
 * taken from the view. Selection is read from each DeviceInfo's isSelect flag, and both mode
 * changes clear every flag and redraw the list. After a successful unbind the view is finished.
 */
package com.ys7.sass.account.ui.presenter;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.AccountDeviceUnbindRequest;
import com.ys7.saas.common.http.response.DeviceInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.sass.account.ui.contract.DeviceManagerContract;
import com.ys7.user_sdk.http.api.impl.UserApi;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerPresenter implements DeviceManagerContract.Presenter {

    private final DeviceManagerContract.View view;
    private boolean selectMode = false;
    /**
     * The empty list is only a default; the constructor replaces it with the view's list.
     */
    private List<DeviceInfo> devices = new ArrayList<>();

    public DeviceManagerPresenter(DeviceManagerContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
        devices = this.view.getDevices();
    }

    @Override
    public void start() {

    }

    @Override
    public void toggleSelectMode() {
        // Flips the mode and clears all selections, so entering or leaving select mode always
        // starts with nothing selected.
        selectMode = !selectMode;
        view.showSelectMode(selectMode);
        for (DeviceInfo accountDeviceInfo : devices) {
            accountDeviceInfo.isSelect = false;
        }
        view.showDevices(devices);
    }

    @Override
    public void unbindSelectedDevices(String smsAuthCode) {

        // Collects terminalIdentifier of every selected device. With nothing selected, the request
        // is still sent with an empty list.
        List<String> terminals = new ArrayList<>();
        for (DeviceInfo accountDeviceInfo : devices) {
            if (accountDeviceInfo.isSelect) {
                terminals.add(accountDeviceInfo.terminalIdentifier);
            }
        }
        view.showWaitingDialog();
        AccountDeviceUnbindRequest request = new AccountDeviceUnbindRequest();
        request.setCaptcha(smsAuthCode);
        request.setTerminalIdentifiers(terminals);
        UserApi.unbindDevice(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse deleteDeviceItemResponse) {
                view.dismissWaitingDialog();
                if (deleteDeviceItemResponse.succeed()) {
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_delete_device_item_success));
                    // Redraws the same list without removing the unbound devices, then closes the
                    // screen.
                    view.showDevices(devices);
                    view.finish();
                } else {
                    ToastUtils.toast(view.getActivity().getResources().getString(R.string.ez_saas_account_delete_device_item_failed));
                }
            }
        });
    }

    @Override
    public boolean getMode() {
        return selectMode;
    }

    @Override
    public void setSelectMode(boolean selectModeEnable) {
        // Sets the mode directly and clears selections, but unlike toggleSelectMode it does not
        // call showSelectMode.
        this.selectMode = selectModeEnable;
        for (DeviceInfo accountDeviceInfo : devices) {
            accountDeviceInfo.isSelect = false;
        }
        view.showDevices(devices);
    }

    @Override
    public void onDestroy() {

    }
}
