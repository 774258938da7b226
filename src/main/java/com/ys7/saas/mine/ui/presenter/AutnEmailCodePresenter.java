package com.ys7.saas.mine.ui.presenter;

import android.text.BidiFormatter;

import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.ui.contract.AutnEmailCodeContract;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.event.RefreshUserInfoEvent;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds the new e-mail to the account with the code sent to it.
 */
public class AutnEmailCodePresenter implements AutnEmailCodeContract.Presenter {

    private final AutnEmailCodeContract.View view;
    private final CodeCountdown countdown = new CodeCountdown();

    public AutnEmailCodePresenter(AutnEmailCodeContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getAuthCode(final String account) {
        view.showWaitingDialog();
        view.setGetCodeEnabled(false);
        RegisterCheckRequest request = new RegisterCheckRequest();
        request.setPhone(account);
        UserApi.senCode(request, new YsCallback<LoginResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.dismissWaitingDialog();
                view.setGetCodeEnabled(true);
                ErrorDealer.toastError(e);
            }

            @Override
            public void onNext(LoginResponse response) {
                view.dismissWaitingDialog();
                if (response != null && response.succeed()) {
                    ToastUtils.toast(view.getActivity().getString(R.string.ez_saas_mine_auth_code_send)
                            + BidiFormatter.getInstance().unicodeWrap(EmailUtil.formatEmail(account)));
                    countdown.start(view.getActivity(), view::setGetCodeEnabled, view::setGetCodeText);
                } else {
                    view.setGetCodeEnabled(true);
                    ToastUtils.toast(response != null ? response.msg : null);
                }
            }
        });
    }

    /**
     * On success the member info is loaded again (RefreshUserInfoEvent) and every screen of the
     * change closes, this one too.
     */
    @Override
    public void verifyAuthCode(String account, String code) {
        view.hideKeyboard();
        view.showWaitingDialog();
        RegisterCheckRequest request = new RegisterCheckRequest();
        request.setPhone(account);
        request.setCaptcha(code);
        UserApiSdk.bindAccount(request, new SaasCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                view.dismissWaitingDialog();
                countdown.cancel();
                ToastUtils.toast(view.getActivity().getString(R.string.ez_saas_mine_modify_email_success));
                EventBus.getDefault().post(new RefreshUserInfoEvent());
                LifecycleList.remove("ModifyEmailActivity");
                LifecycleList.remove("AccountAuthCodeActivity");
                view.finish();
            }

            @Override
            public void onError(SaasError error) {
                view.dismissWaitingDialog();
                AccountAutnCodePresenter.toastCodeError(view.getActivity(), error);
            }
        });
    }
}
