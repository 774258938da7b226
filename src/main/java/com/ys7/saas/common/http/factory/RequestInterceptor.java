/*
 * Adds the app's common headers to every outgoing OkHttp request and then handles the reply.
 * getCommonRequest builds the header set from HttpCache tokens, device and locale data, plus a
 * clientCode chosen by URL suffix. intercept sends the request, reports the status to the
 * RespHelper callback, and on a 401 either refreshes the token under a class-wide lock and
 * resends, or clears the cache and posts a TokenOutOfDateEvent. mRefreshTokenSucceedTime is shared
 * by the threads waiting on that lock, so only one of them runs the refresh. Every response then
 * has its Set-Cookie headers scanned for the session and user IDs, which are stored through
 * MMKVUtil.
 */
package com.ys7.saas.common.http.factory;

import android.os.Build;
import android.text.TextUtils;

import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.Utils;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.common.core.util.LanguageUtilOblatix;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.event.TokenOutOfDateEvent;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.custom.CustomUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 请求拦截器
 */
public class RequestInterceptor implements Interceptor {
    /**
     * Wall-clock milliseconds of the last successful refresh, and 0 after a failed one. Concurrent
     * calls read and write it, so it is volatile.
     */
    private volatile long mRefreshTokenSucceedTime;
    /**
     * Window of 10,000 milliseconds after a refresh. A 401 inside this window is resent with the
     * current token instead of starting another refresh.
     */
    private static final long TIME_OUT_SECS = 10 * 1000;
    private String TAG = "RequestInterceptor";
    /**
     * Sent as the from header when the custom flag is on. The value EZOpenSDK also adds an
     * accessToken header, and the no-arg constructor keeps saas.
     */
    private String from = "saas";

    public RequestInterceptor(String from) {
        this.from = from;
    }

    public RequestInterceptor() {
    }

    /**
     * Copies the request and sets each header with header(), which replaces any value of the same
     * name. Calling it again on an already built request therefore just refreshes the token
     * headers.
     */
    private Request getCommonRequest(Request originRequest) {
        Request.Builder builder = originRequest.newBuilder();
        //自定义
        if (CustomUtil.sCustomFlag) {
            builder.header("from", from);
        }
        if ("EZOpenSDK".equals(from) && !TextUtils.isEmpty(HttpCache.getInstance().getToken())) {
            builder.header("accessToken", "Bearer " + HttpCache.getInstance().getToken());
        }
        // While no token is cached, for example before login, the request carries no Authorization
        // header at all.
        if (!TextUtils.isEmpty(HttpCache.getInstance().getToken())) {
            builder.header("Authorization", "Bearer " + HttpCache.getInstance().getToken());
        }
        builder.header("clientType", "3");
        builder.header("Content-Type", "application/json;charset=UTF-8");
        builder.header("clientVersion", Utils.getVersionName(YsCoreSDK.getInstance().getContext()));
        builder.header("osVersion", Build.VERSION.RELEASE);
        builder.header("language", LanguageUtilOblatix.getCurrentLanguage());
        builder.header("customno", "oblatix_ykgj");
        builder.header("featureCode", HardwareUtil.getHardwareCode());
        builder.header("netType", "");
        String url = originRequest.url().toString();
        // The suffix checks run in order and at most one branch applies. The login URL matches the
        // first, empty branch, so it gets no clientCode.
        if (url.endsWith("api/user/account/login")) {
        } else if (url.endsWith("/api/user/account/logout")) {
            builder.header("clientCode", HttpCache.getInstance().getClientCode());
        } else if (url.endsWith("/api/user/account/password/update") || url.endsWith("/api/user/account/captcha/v5")
                || url.endsWith("/api/remote/tool/user/cancel/check") || url.endsWith("/api/user/account/cancel")
                || url.endsWith("/api/user/account/push/register/info")) {
            builder.header("clientCode", HttpCache.getInstance().getClientCode());
        } else if (url.endsWith("/api/user/account/login/clientCode/v3") || url.endsWith("/api/user/account/login/verify/captcha")) {
            // The two login-by-code URLs take the device code from MMKVUtil instead of the cached
            // client code.
            builder.header("clientCode", MMKVUtil.getDeviceCode());
        } else if (url.endsWith("/api/user/file/upload/check")) {
            builder.header("clientType", HttpCache.getInstance().getClientCode());
        }
        return builder.build();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originRequest = getCommonRequest(chain.request());
        Response response = chain.proceed(originRequest);
        // The callback sees every status, including a 401 that is about to be refreshed.
        if (null != RespHelper.getRespCallback()) {
            RespHelper.getRespCallback().onResp(response.code(), originRequest.url().toString());
        }
        if (response.code() == 401) {  //登陆失效,去刷新token
            if (!TextUtils.isEmpty(HttpCache.getInstance().getRefreshToken())) {  //刷新token的值不为空
                // Only one thread refreshes at a time. Other threads that got a 401 wait here and
                // then take the time-window branch below.
                synchronized (RequestInterceptor.class) {
                    //重新刷新后的token不为空，用新的token重发请求，否则取消请求
                    if (!TextUtils.isEmpty(HttpCache.getInstance().getRefreshToken())) {
                        // Example: thread A refreshes at t=1000 ms, and thread B enters at t=1500.
                        // B sees 500 < 10000 and simply resends, because getCommonRequest now
                        // reads the new token from HttpCache.
                        if (System.currentTimeMillis() - mRefreshTokenSucceedTime < TIME_OUT_SECS) {  //刷新成功后重新请求
                            LogUtils.log(TAG, chain.call().request().url().toString() + "刷新token成功,后续接口重新请求");
                            // OkHttp needs the previous response closed before proceed is called
                            // again on the same chain.
                            response.close();
                            response = chain.proceed(getCommonRequest(originRequest));
                        } else {        //刷新逻辑,刷新成功后重新请求
                            LogUtils.log(TAG, chain.call().request().url().toString() + "开始刷新token");
                            try {
                                // requireNonNull turns a missing UserService into an exception,
                                // and the catch below treats that like a failed refresh.
                                LoginResponse refreshTokenResult
                                        = Objects.requireNonNull(ARouterServiceProvider.provide(
                                        AccountNavigator.UserService.class,
                                        "/UserService/GetUser"))
                                        .refreshTokenSync(HttpCache.getInstance().getRefreshToken());
                                LogUtils.log(TAG, chain.call().request().url() + "刷新token返回结果:" + (refreshTokenResult == null ? null : refreshTokenResult.data));
                                if (refreshTokenResult != null && refreshTokenResult.succeed()) {
                                    // Set before the tokens are saved, so threads queued on the
                                    // lock resend instead of refreshing again.
                                    mRefreshTokenSucceedTime = System.currentTimeMillis();
                                    //2.重新保存刷新后的token
                                    refreshTokenResult.data.clientType = HttpCache.getInstance().getClientCode();
                                    HttpCache.getInstance().setUserTokens(refreshTokenResult);
                                    LogUtils.log(TAG, chain.call().request().url() + "刷新token成功");
                                    //3.重新请求（OkHttp 先要关闭上一个响应）
                                    response.close();
                                    response = chain.proceed(getCommonRequest(originRequest));
                                } else {
                                    // The refresh returned a reply that did not succeed, and its
                                    // msg is passed on in the event.
                                    resetRequest(chain, refreshTokenResult);
                                }
                            } catch (Exception e) {
                                resetRequest(chain, null);
                            }
                        }
                    } else { //失败时取消其他请求
                        // The call is cancelled and the 401 response is returned as it is.
                        chain.call().cancel();
                        LogUtils.log(TAG, chain.call().request().url().toString() + "刷新token失败或异常，取消后续请求");
                        return response;
                    }
                }
            } else {
                // Without a refresh token, the 401 response is returned unchanged after the event
                // is posted.
                LogUtils.log(TAG, chain.call().request().url().toString() + "refreshToken为空");
                //没有refreshToken，通知token过期
                EventBus.getDefault().post(new TokenOutOfDateEvent());
            }
        }
        // Runs for every response, including a resent one and a 401.
        List<String> cookieStrValue = response.headers("Set-Cookie");
        for (String arrayCookies : cookieStrValue) {
            if (arrayCookies.contains("AS_SessionID")) {
                String arrayCook[] = arrayCookies.split(";");
                for (String cook : arrayCook) {
                    if (cook.contains("AS_SessionID")) {
                        // For the header AS_SessionID=abc; Path=/, splitting on ; gives
                        // AS_SessionID=abc, and the part after = is abc.
                        MMKVUtil.setSessionId(cook.split("=", -1)[1]);
                    }
                }
            }
            // Handled the same way as the session ID, and one header may carry both.
            if (arrayCookies.contains("AS_UserID")) {
                String arrayCook[] = arrayCookies.split(";");
                for (String cook : arrayCook) {
                    if (cook.contains("AS_UserID")) {
                        MMKVUtil.setUserId(cook.split("=", -1)[1]);
                    }
                }
            }
        }
        return response;
    }

    /**
     * Shared failure path. It cancels the call and resets the refresh time so the next 401 tries
     * again. It then clears HttpCache and posts the event with the server message, or null.
     */
    private void resetRequest(Chain chain, LoginResponse refreshTokenResult) {
        LogUtils.log(TAG, chain.call().request().url().toString() + "刷新token失败");
        chain.call().cancel();
        mRefreshTokenSucceedTime = 0;
        //清理缓存并通知token过期
        HttpCache.getInstance().clearAll();
        EventBus.getDefault().post(new TokenOutOfDateEvent(refreshTokenResult == null ? null : refreshTokenResult.msg));
    }

}
