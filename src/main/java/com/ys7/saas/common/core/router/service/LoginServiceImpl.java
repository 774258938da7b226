/*
 * Registers an ARouter provider at AccountService.LOGIN whose methods open the login page, either
 * bare or with one Parcelable extra.
 */
package com.ys7.saas.common.core.router.service;

import android.content.Context;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.router.AccountNavigator;

@Route(path = AccountNavigator.AccountService.LOGIN)
public class LoginServiceImpl implements AccountNavigator.LoginService {
    /**
     * Left empty because the class keeps no state, so ARouter's provider setup has nothing to
     * prepare.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void toLogin(String tag, Parcelable parcelable) {
        // The tag becomes the extra's key, so the login page must read the Parcelable with the
        // same key.
        ARouter.getInstance()
                .build(AccountNavigator.Account.LOGIN)
                .withParcelable(tag, parcelable)
                .navigation();
    }

    @Override
    public void toLogin(){
        ARouter.getInstance()
                .build(AccountNavigator.Account.LOGIN)
                .navigation();
    }
}
