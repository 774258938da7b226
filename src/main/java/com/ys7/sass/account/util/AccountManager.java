package com.ys7.sass.account.util;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;

/**
 * Keeps the result of a login: the tokens go to HttpCache, the login flag and the account to
 * storage, and the registered LoginCallback hears of it; then the open screens close and the main
 * tab screen opens.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";

    private static LoginCallback sLoginCallback;

    /**
     * Told after each saved login, with the user id and the login code the login was made with
     * (empty when there was none).
     */
    public interface LoginCallback {
        void onResult(long uid, String s);
    }

    /**
     * Replaces the callback set before; null removes it.
     */
    public static void setLoginCallback(LoginCallback callback) {
        sLoginCallback = callback;
    }

    /**
     * Called when the login page starts: no login counts as stored any more, so a later start of
     * the app goes to the login again until a new login is saved.
     */
    public static void reset() {
        MMKVUtil.setAlreadyLogin(false);
    }

    public static void saveLoginInfo(AccountBaseResponse<LoginInfo> response) {
        saveLoginInfo(response, "");
    }

    /**
     * Saves a successful login response. The callers store the global account before calling
     * this; it is copied under the key HttpCache.getUserPhone reads.
     */
    public static void saveLoginInfo(AccountBaseResponse<LoginInfo> response, String loginCode) {
        HttpCache.getInstance().setUserTokens(response);
        SPUtil.putString("LoginPresenter.KEY_ACCOUNT", MMKVUtil.getGlobalAccount());
        MMKVUtil.setAlreadyLogin(true);
        long uid = HttpCache.getInstance().getUserId();
        LogUtils.i(TAG, "saveLoginInfo uid=" + uid);
        if (sLoginCallback != null) {
            sLoginCallback.onResult(uid, loginCode == null ? "" : loginCode);
        }
        LifecycleList.killActivity();
        ARouter.getInstance().build("/mclient/MainTabActivity").navigation();
    }
}
