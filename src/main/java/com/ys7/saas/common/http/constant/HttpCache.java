/*
 * Keeps the logged-in user's tokens and keys and the server host in one lazily created instance.
 * Login data lives in a LoginInfo held in mData and is mirrored as JSON in SPUtil under
 * KEY_USER_CACHE. getData loads it on first use and falls back to an empty LoginInfo; each setter
 * edits that object and writes it back through setData. The host is read once by bindHost, from
 * KEY_SERVER_CONFIG or the built-in default, and isChange picks up a later change to that setting.
 */
package com.ys7.saas.common.http.constant;

import android.text.TextUtils;

import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;

public class HttpCache {
    private static HttpCache instance;
    private String host;
    /**
     * Holds the value bindHost() returned when getHost first filled host; bindHost returns it once
     * host is set.
     */
    private boolean bindHost;
    /**
     * In-memory copy of the login data; null means not loaded yet or cleared, and getData then
     * reads the store again.
     */
    private LoginInfo mData;

    public String getOpenUrl() {
        return "open.platform.example";
    }

    public String getSecretKey() {
        return getData().secretKey;
    }

    public long getUserId() {
        return getData().userId;
    }

    public String getRefreshToken() {
        return getData().refreshToken;
    }

    public String getToken() {
        return getData().accessToken;
    }

    public String getEzAppKey() {
        return getData().appKey;
    }

    public String getEzAccessToken() {
        return getData().openAccessToken;
    }

    /**
     * Both this and getOpenUrl return fixed literals, not values from login data or settings.
     */
    public String getUserType() {
        return "enterprise";
    }

    public String getHost() {
        // The first call fills host through bindHost(), and later calls return the cached value
        // until setHost or isChange replaces it.
        if(host == null) {
            bindHost = bindHost();
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * synchronized so that two threads cannot each create an instance on first use.
     */
    public static synchronized HttpCache getInstance() {
        if (instance == null) {
            instance = new HttpCache();
        }
        return instance;
    }

    /**
     * 设置用户令牌
     * @param baseResponse 登录接口返回的数据
     */
    public void setUserTokens(AccountBaseResponse<LoginInfo> baseResponse) {
        // A response with null data leaves the current login untouched rather than clearing it.
        if (baseResponse.data != null) {
            LoginInfo data = baseResponse.data;
            setData(data);
        }
    }
    /**
     * 保存用户登录相关信息，如userId，accessToken
     * @param data 包含用户登录相关的数据
     */
    private void setData(LoginInfo data) {
        // Saves the whole object as JSON; null is written as null, which clearAll relies on. The
        // store is written first: another thread that finds mData null reads it, and must not load
        // the old login back.
        SPUtil.putString(HttpSPKeys.KEY_USER_CACHE, data == null ? null : JSONUtil.toJson(data));
        mData = data;
    }

    /**
     * @return 获取用户登录相关数据：accessToken、userId
     */
    public LoginInfo getData() {
        // Only the first call reads the store, or the first call after clearAll; after that mData
        // is returned directly.
        if (mData == null) {
            String cache = SPUtil.getString(HttpSPKeys.KEY_USER_CACHE, null);
            // 缓存中含有令牌，日志只记录是否存在
            LogUtils.print("HttpCache","getData():cache="+(TextUtils.isEmpty(cache) ? "empty" : "present"));
            // Missing, empty or unparsable JSON leaves mData null, so the fallback below applies.
            if (!TextUtils.isEmpty(cache)) {
                try {
                    mData = JSONUtil.fromJsonToClass(cache, LoginInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The fallback is kept in mData but not written to the store, so the getters above never
        // see a null LoginInfo.
        if (mData == null) {
            mData = new LoginInfo();
            LogUtils.print("HttpCache","getData():new LoginInfo()="+"");
        }
        return mData;
    }

    /**
     * 清除用户缓存数据
     */
    public void clearAll() {
        // Writes null, which drops both the stored JSON and mData; the next getData builds a fresh
        // empty LoginInfo.
        setData(null);
    }

    /**
     * 首次调用时从配置中读取服务器地址，否则返回已保存的状态
     */
    public boolean bindHost() {
        // While host is unset, a saved address is used only if it is non-empty and starts with
        // "http"; otherwise UrlConstants.HTTP_HOST is used. Example: a saved value without a
        // scheme falls back to the default. Both branches return false.
        if (host == null) {
            String address = SPUtil.getString(HttpSPKeys.KEY_SERVER_CONFIG, null);
            if (!TextUtils.isEmpty(address) && address.startsWith("http")) {
                host = address;
                return false;
            }
            host = UrlConstants.HTTP_HOST;
            return false;
        }
        return bindHost;
    }

    /**
     * Acts only once host is set. A non-empty saved address that differs from host replaces it and
     * returns true. Unlike bindHost, this does not check for the "http" prefix, and an empty saved
     * value returns false.
     */
    public boolean isChange() {
        if (host != null) {
            String address = SPUtil.getString(HttpSPKeys.KEY_SERVER_CONFIG, null);
            if (!TextUtils.isEmpty(address) && !TextUtils.equals(host, address)) {
                host = address;
                return true;
            }
        }
        return false;
    }

    public String getUserPhone() {
        // These two values are read under literal keys that no code in this class writes.
        return SPUtil.getString("LoginPresenter.KEY_ACCOUNT", null);
    }

    public String getUserName() {
        return SPUtil.getString("KEY_USER_NAME", null);
    }

    public void setEzAppKey(String appKey) {
        // Edits the cached LoginInfo in place and persists it. With no login loaded, getData
        // creates an empty one, and it is stored with only this field set. The two setters below
        // work the same way.
        getData().appKey = appKey;
        setData(getData());
    }

    public void setEzAccessToken(String openAccessToken) {
        getData().openAccessToken = openAccessToken;
        setData(getData());
    }

    public void setSecretKey(String key) {
        getData().secretKey = key;
        setData(getData());
    }

    public String getClientCode() {
        // Prefers the client type from the login data; a null or empty value falls back to the
        // device code from MMKVUtil.
        String clientCode=getData().clientType;
        LogUtils.print("HttpCache","getClientCode:clientCode="+clientCode);
        if(clientCode == null||clientCode.isEmpty())
        {
            clientCode=MMKVUtil.getDeviceCode();
            LogUtils.print("HttpCache","getClientCode补偿:clientCode="+clientCode);
        }
        LogUtils.print("HttpCache","getClientCode最终:clientCode="+clientCode);
        return clientCode;
    }
}
