/*
 * Runs the Geetest GT3 captcha that must be passed before an SMS code is sent for registration or
 * password recovery. init builds a GT3ConfigBean from the activity's default SharedPreferences and
 * installs a GT3Listener. startVerify stores the phone and business type and starts the SDK's
 * custom flow. From the listener, onButtonClick fetches captcha init parameters through UserApiSdk
 * (api1) and hands them to the SDK. onDialogResult posts the seccode, validate and challenge
 * values with the phone to request the SMS code (api2) and reports the outcome to the
 * SaasGT3GeetestListener passed to init. init must run before startVerify, and the released flag
 * set by release makes the four network callbacks return early.
 */
package com.ys7.sass.account.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.google.gson.Gson;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.util.NetworkUtil;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.sdk.devops.log.YLog;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.bean.OpenAuthSmsInitResponse;
import com.ys7.user_sdk.http.bean.OpenAuthSmsValidateResponse;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;

import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class SaasGT3GeetestView {
    private static String TAG = "GT3GeetestView";
    /**
     * 弹窗显示时是否保持沉浸式全屏
     */
    private boolean immersiveMode = true;

    /**
     * Api1 接口连接超时时间
     */
    private long timeoutMillis = 10 * 1000;
    /**
     * phone and isRegistration are written by startVerify and read only later in onDialogResult,
     * so a second startVerify before the dialog result changes which phone and business type are
     * sent.
     */
    private String phone;
    private boolean isRegistration;
    SaasGT3GeetestListener listener;
    /**
     * Kept as a field because the api1 callbacks write the init JSON into it after init has
     * returned.
     */
    private GT3ConfigBean configBean;
    private GT3GeetestUtils geetestUtils;

    private Disposable initDisposable;
    private Disposable validateDisposable;
    /**
     * Checked by the success and error callbacks of both network calls; init sets it back to
     * false, so an instance can be set up again after release.
     */
    private boolean released;

    /**
     * Each call builds a fresh GT3GeetestUtils and config and clears released; the given listener
     * is the one that the api2 callbacks report to.
     */
    public void init(Activity activity, SaasGT3GeetestListener geetestListener) {
        released = false;
        listener = geetestListener;
        geetestUtils = new GT3GeetestUtils(activity);

        // 配置bean文件
        configBean = new GT3ConfigBean();

        // 设置验证模式
        configBean.setPattern(1);

        //设置返回键和点击灰色区域是否关闭弹窗
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both cancel switches default to true when the preference key has never been written.
        configBean.setUnCanceledOnTouchKeyCodeBack(preferences.getBoolean("settings_switch_key_back", true));
        configBean.setCanceledOnTouchOutside(preferences.getBoolean("settings_switch_background", true));

        configBean.setReleaseLog(preferences.getBoolean("settings_switch_release_log", false));
        configBean.setTimeout((int) timeoutMillis);
        configBean.setWebviewTimeout((int) timeoutMillis);

        // 设置服务节点
        configBean.setGt3ServiceNode(GT3ServiceNode.NODE_CHINA);

        // 设置圆角尺寸和弹窗纵向偏移
        int angle = preferences.getInt("settings_switch_corners_radius", 0);
        // One stored value sets both the corner size and the vertical offset: a stored -20 gives
        // corners 20 through Math.abs and offset -20, and the default 0 gives 0 for both.
        configBean.setCorners(Math.abs(angle));
        configBean.setDialogOffsetY(angle);

        // 设置验证流程回调
        configBean.setListener(new GT3Listener() {
            // Keys read from the JSON string that the SDK passes to onDialogResult.
            private static final String GEETEST_SECCODE_KEY = "geetest_seccode";
            private static final String GEETEST_VALIDATE_KEY = "geetest_validate";
            private static final String GEETEST_CHALLENGE_KEY = "geetest_challenge";

            @Override
            public void onButtonClick() {
                YLog.info("SaasGT3GeetestView", "onButtonClick 开始执行 api1");
                // api1 request for captcha init parameters; its success and error paths both end
                // in getGeetest, so the SDK flow continues either way.
                UserApiSdk.initJiYanSdkParams(new SaasCallback<OpenAuthSmsInitResponse>() {
                    @Override
                    public void onSuccess(OpenAuthSmsInitResponse openAuthSmsInitResponse) {
                        if (released) {
                            return;
                        }
                        // The response bean is written to JSON text with Gson and parsed again as
                        // an org.json JSONObject, the type setApi1Json takes; if parsing throws,
                        // jsonObject stays null and is passed on as null.
                        JSONObject jsonObject = null;
                        try {
                            Gson gson = new Gson();
                            String api1Result = gson.toJson(openAuthSmsInitResponse);
                            YLog.info("SaasGT3GeetestView", "api1 /openauth/user/reg/sms/init 返回值:" + api1Result);
                            jsonObject = new JSONObject(api1Result);
                        } catch (JSONException e) {
                            YLog.error(SaasGT3GeetestView.class.getSimpleName(), e);
                        }
                        configBean.setApi1Json(jsonObject);
                        geetestUtils.getGeetest();
                    }

                    @Override
                    public void onError(SaasError saasError) {
                        YLog.error(SaasGT3GeetestView.class.getSimpleName(), saasError);
                        if (released) {
                            return;
                        }
                        // On api1 failure the init JSON is cleared to null and the SDK is still
                        // asked to continue.
                        configBean.setApi1Json(null);
                        geetestUtils.getGeetest();
                    }
                });
            }

            @Override
            public void onDialogResult(final String result) {
                Log.e(TAG, "onDialogResult: " + result);
                YLog.info("SaasGT3GeetestView", "拿到result开始调用API2：" + result);
                try {
                    //取出验证返回的二次验证数据
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws JSONException when a key is absent, which reaches the catch
                    // below: the listener is told of failure and the dialog is dismissed.
                    String seccodeKey = jsonObject.getString(GEETEST_SECCODE_KEY);
                    String validateKey = jsonObject.getString(GEETEST_VALIDATE_KEY);
                    String challengeKey = jsonObject.getString(GEETEST_CHALLENGE_KEY);

                    SendSmsJiYanRequest smsRequest = new SendSmsJiYanRequest();
                    // The business type follows the flag stored by startVerify: true gives
                    // USER_REGISTRATION, false gives RETRIEVE_PASSWORD.
                    if (isRegistration) {
                        smsRequest.setBizType("USER_REGISTRATION");
                    } else {
                        smsRequest.setBizType("RETRIEVE_PASSWORD");
                    }
                    smsRequest.setPhone(phone);
                    smsRequest.setSeccode(seccodeKey);
                    smsRequest.setChallenge(challengeKey);
                    smsRequest.setValidate(validateKey);

                    // api2 request: the phone and the three captcha values ask the server to send
                    // the SMS code.
                    UserApiSdk.getJiYanSmsCode(smsRequest, new SaasCallback<AccountBaseResponse<OpenAuthSmsValidateResponse>>() {
                        @Override
                        public void onSuccess(AccountBaseResponse<OpenAuthSmsValidateResponse> response) {
                            if (released) {
                                return;
                            }
                            try {
                                // A null response, or one whose succeed() is false, counts as a
                                // failure; the message falls back to the fixed retry prompt when
                                // msg is null, and the captcha dialog is dismissed.
                                if (response != null && response.succeed()) {
                                    geetestListener.onVerifySuccess(phone);
                                    geetestUtils.showSuccessDialog();
                                } else {
                                    if (geetestListener != null) {
                                        if (response != null && response.msg != null) {
                                            geetestListener.onVerifyFailed(response.msg);
                                        } else {
                                            geetestListener.onVerifyFailed("请求异常，请重试");
                                        }
                                    }
                                    geetestUtils.dismissGeetestDialog();
                                }
                            } catch (Exception e) {
                                // An exception thrown by the listener or the dialog calls is
                                // logged and reported as the fixed retry failure, and the dialog
                                // is dismissed.
                                YLog.error(SaasGT3GeetestView.class.getSimpleName(), e);
                                if (geetestListener != null) {
                                    geetestListener.onVerifyFailed("请求异常，请重试");
                                }
                                geetestUtils.dismissGeetestDialog();
                            }
                        }

                        @Override
                        public void onError(SaasError saasError) {
                            YLog.error(SaasGT3GeetestView.class.getSimpleName(), saasError);
                            if (released) {
                                return;
                            }
                            // Error code "500" only shows a limit toast and does not call
                            // onVerifyFailed; every other code passes its error message to the
                            // listener. The dialog is dismissed in both cases.
                            if ("500".equals(saasError.getCode())) {
                                //超过服务器限制
                                ToastUtils.toast(R.string.ez_saas_account_jiyan_limit);
                            } else {
                                if (geetestListener != null) {
                                    geetestListener.onVerifyFailed(saasError.getErrorMessage());
                                }
                            }
                            geetestUtils.dismissGeetestDialog();
                        }
                    });
                } catch (JSONException e) {
                    // A result string that is not valid JSON, or lacks a key, ends the attempt
                    // without any api2 call.
                    YLog.error(SaasGT3GeetestView.class.getSimpleName(), e);
                    if (geetestListener != null) {
                        geetestListener.onVerifyFailed("请求异常，请重试");
                    }
                    geetestUtils.dismissGeetestDialog();
                }
                Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + result);
            }

            @Override
            public void onStatistics(String result) {
                YLog.info("SaasGT3GeetestView", "onStatistics：" + result);
                Log.e(TAG, "GT3BaseListener-->onStatistics-->" + result);
            }

            @Override
            public void onClosed(int num) {
                Log.e(TAG, "GT3BaseListener-->onClosed-->" + num);
            }

            // Only logs; the caller learns the outcome from the api2 callbacks in onDialogResult,
            // not from this callback.
            @Override
            public void onSuccess(String result) {
                //验证成功的回调
                YLog.info("SaasGT3GeetestView", "onSuccess：" + result);
            }

            // Only logs; the listener is not told about an SDK failure.
            @Override
            public void onFailed(GT3ErrorBean gt3ErrorBean) {
                //验证失败的回调
                if (gt3ErrorBean != null) {
                    YLog.error("SaasGT3GeetestView", "onFailed：" + gt3ErrorBean.toString());
                }
            }

            @Override
            public void onDialogReady(String s) {
                Log.e(TAG, "GT3BaseListener-->onDialogReady-->" + s);
            }

            @Override
            public void onReceiveCaptchaCode(int i) {
                Log.e(TAG, "GT3BaseListener-->onReceiveCaptchaCode-->" + i);
            }

            /**
             * 弹窗显示前调用
             * @param dialog 当前的弹窗
             */
            @Override
            public void actionBeforeDialogShow(Dialog dialog) {
                Log.i(TAG, "receive actionBeforeDialogShow");
                if (immersiveMode) {
                    // The window stays non-focusable while it is being shown, and
                    // actionAfterDialogShow clears the flag only after it has applied the
                    // full-screen UI flags; the two steps must stay paired or the dialog stays
                    // unfocusable.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }

            /**
             * 弹窗显示后调用
             * @param dialog 当前的弹窗
             */
            @Override
            public void actionAfterDialogShow(Dialog dialog) {
                Log.i(TAG, "receive actionAfterDialogShow");
                if (immersiveMode) {
                    // Immersive sticky mode needs KITKAT or later; older devices only get the
                    // focus flag cleared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        dialog.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide nav bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        );
                    }
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }
        });
        geetestUtils.init(configBean);
    }

    /**
     * 开启验证
     */
    public void startVerify(String phone, boolean isRegistration) {
        // Without a network connection a toast is shown and neither the phone nor the flag is
        // stored.
        if (!NetworkUtil.isNetworkAvailable(YsCoreSDK.getInstance().getContext())) {
            ToastUtils.toast(com.ys7.saas.common.R.string.ys_login_failed_network_unavailable);
            return;
        }
        this.phone = phone;
        this.isRegistration = isRegistration;
        // Control then passes to the SDK; api1 and api2 run from the listener callbacks installed
        // in init.
        geetestUtils.startCustomFlow();
    }

    /**
     * Sets released before anything else so that callbacks still in flight return early, then
     * disposes any held subscriptions and destroys the SDK helper; init must be called again
     * before reuse.
     */
    public void release() {
        released = true;
        listener = null;
        if (initDisposable != null && !initDisposable.isDisposed()) {
            initDisposable.dispose();
            initDisposable = null;
        }
        if (validateDisposable != null && !validateDisposable.isDisposed()) {
            validateDisposable.dispose();
            validateDisposable = null;
        }

        if (geetestUtils != null) {
            geetestUtils.destory();
        }
    }

    /**
     * Forwards configuration changes such as rotation to the SDK helper; nothing happens if init
     * was never called.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (geetestUtils != null) {
            geetestUtils.changeDialogLayout();
        }
    }

    /**
     * onVerifySuccess gets the phone stored by startVerify; onVerifyFailed gets either the server
     * message or the fixed retry prompt.
     */
    public interface SaasGT3GeetestListener {
        void onVerifySuccess(String phone);
        void onVerifyFailed(String errMsg);
    }
}
