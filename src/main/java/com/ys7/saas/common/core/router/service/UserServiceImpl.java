package com.ys7.saas.common.core.router.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.EzAccessTokenResponse;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.user_sdk.http.api.impl.UserApi;

/**
 * Registered under /UserService/GetUser, so lookups with AccountService.USER resolve to this
 * class. The user comes from HttpCache; the token calls go to UserApi and block.
 */
@Route(path = AccountNavigator.AccountService.USER)
public class UserServiceImpl implements AccountNavigator.UserService {

    @Override
    public void init(Context context) {

    }

    /**
     * The logged-in user as HttpCache keeps it: id and user name. Null when no token is cached.
     */
    @Override
    public UserBean getUser() {
        HttpCache httpCache = HttpCache.getInstance();
        if (TextUtils.isEmpty(httpCache.getToken())) {
            return null;
        }
        UserBean user = new UserBean();
        user.id = httpCache.getUserId();
        user.nickName = httpCache.getUserName();
        return user;
    }

    @Override
    public void clearUserData() {
        HttpCache.getInstance().clearAll();
    }

    @Override
    public EzAccessTokenResponse getEZAccessToken() {
        return UserApi.getEZAccessToken();
    }

    @Override
    public LoginResponse refreshTokenSync(String refreshToken) {
        return UserApi.refreshTokenSync(refreshToken);
    }
}
