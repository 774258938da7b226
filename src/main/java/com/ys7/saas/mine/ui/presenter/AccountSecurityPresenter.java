package com.ys7.saas.mine.ui.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.saas.common.core.util.ErrorDealer;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.ui.contract.AccountSecurityContract;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.util.UserData;
import com.ys7.user_sdk.http.api.UserService;
import com.ys7.user_sdk.http.response.UserInfoResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AccountSecurityPresenter implements AccountSecurityContract.Presenter {

    private static final int TYPE_PHONE = 1;
    private static final int TYPE_EMAIL = 2;

    private final AccountSecurityContract.View view;

    /**
     * Registers with the view, shows the info already known and loads the member info again.
     */
    public AccountSecurityPresenter(AccountSecurityContract.View view) {
        this.view = view;
        view.setPresenter(this);
        start();
    }

    @Override
    public void start() {
        showUserInfo(UserData.getUserInfo());
        refreshUserInfo();
    }

    @Override
    public void refreshUserInfo() {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .queryUserInfo(HttpCache.getInstance().getClientCode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<UserInfoResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ErrorDealer.toastError(e);
                    }

                    @Override
                    public void onNext(UserInfoResponse response) {
                        if (response == null || !response.succeed() || response.data == null) {
                            if (response != null && !TextUtils.isEmpty(response.msg)) {
                                view.showMessage(response.msg);
                            }
                            return;
                        }
                        Gson gson = new Gson();
                        UserData.UserInfo info = gson.fromJson(gson.toJsonTree(response.data), UserData.UserInfo.class);
                        // The member info names the account's mobile "phone"; SMS codes go to it.
                        if (TextUtils.isEmpty(info.mobile)) {
                            info.mobile = info.phone;
                        }
                        UserData.setUserInfo(info);
                        showUserInfo(info);
                    }
                });
    }

    /**
     * Rows with nothing bound say so; an unknown phone leaves the phone row as it is.
     */
    private void showUserInfo(UserData.UserInfo info) {
        String unbound = view.getActivity().getString(R.string.ez_saas_mine_account_security_unbound);
        if (!TextUtils.isEmpty(info.phone)) {
            view.setPhoneText(PhoneUtil.formatPhone(info.phone));
        }
        view.setEmailText(TextUtils.isEmpty(info.email) ? unbound : EmailUtil.formatEmail(info.email));
    }

    /**
     * A change is verified through the e-mail or the phone when the account has an e-mail to
     * choose; without one, an e-mail is bound, or the phone changed, on the change screen directly.
     */
    @Override
    public void checkAuthType(int type) {
        boolean hasEmail = !TextUtils.isEmpty(UserData.getUserInfo().email);
        if (type == TYPE_EMAIL) {
            if (hasEmail) {
                view.showModifyEmailTypeDialog();
            } else {
                view.navigateToModifyEmail();
            }
        } else if (type == TYPE_PHONE) {
            if (hasEmail) {
                view.showChooseAuthTypeDialog();
            } else {
                view.navigateToModifyPhone();
            }
        }
    }
}
