/*
 * Static session helpers. Login state is read from HttpCache's refresh token. Logout disconnects
 * the WebSocket and has the router-provided user service clear user data. First-open and
 * first-login flags live in SPUtil and read true until they are set.
 */
package com.ys7.saas.common.core.application;

import android.os.Parcelable;
import android.text.TextUtils;

import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.SPUtil;

public class AppManager {

    public static void clearUserData() {
        LogUtils.log("AppManager执行clearUserData");
        WebSocketManager.getInstance().disconnect();
        ARouterServiceProvider
                .provide(AccountNavigator.UserService.class, "/UserService/GetUser")
                .clearUserData();
    }

    public static boolean firstLoad() {
        return SPUtil.getBoolean("KEY_FIRST_OPEN_APP", true);
    }

    public static boolean firstLogin() {
        return SPUtil.getBoolean("KEY_FIRST_LOGIN_APP", true);
    }

    /**
     * Clears the old session before the login service's toLogin receives tip and intent, so login
     * starts from an empty user state.
     */
    public static void forceLogout(String tip, Parcelable intent) {
        clearUserData();
        ARouterServiceProvider
                .provide(AccountNavigator.LoginService.class, "/LoginService/Login")
                .toLogin(tip, intent);
    }

    /**
     * @return true 表示已登录， false 表示未登录
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(HttpCache.getInstance().getRefreshToken());
    }

    public static void logout() {
        clearUserData();
    }

    /**
     * Stores false, so firstLoad returns false from then on.
     */
    public static void setFirstLoadTrue() {
        SPUtil.put("KEY_FIRST_OPEN_APP", Boolean.valueOf(false));
    }

    /**
     * Same pattern for the login flag: after this call, firstLogin reads false.
     */
    public static void setFirstLoginTrue() {
        SPUtil.put("KEY_FIRST_LOGIN_APP", Boolean.valueOf(false));
    }
}
