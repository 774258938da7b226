/*
 * Wraps the user-center HTTP endpoints in static methods that the UI can call with an RxJava
 * Observer. Most methods pass the caller's Observer straight to a Retrofit observable, so errors
 * reach it unchanged. login and noAuthDeviceLoginSendCode instead take the raw Retrofit Response
 * and turn non-2xx JSON error bodies into BusinessException. login also needs a device code kept
 * in MMKV: if none is stored, it gets one from UserApiSdk.generateDeviceCodeV3 and saves it before
 * it logs in. The two blocking methods build one-off Retrofit clients whose header interceptor
 * reads host, token and userType from HttpCache.
 */
package com.ys7.user_sdk.http.api.impl;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.request.BaseRequest;
import com.ys7.saas.common.http.request.app.GetAuthCodeRequest;
import com.ys7.saas.common.http.request.app.PackageConfigRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.AccountDeviceUnbindRequest;
import com.ys7.saas.common.http.response.BaseResponse;
import com.ys7.saas.common.http.response.BusinessException;
import com.ys7.saas.common.http.response.DeviceInfoResponse;
import com.ys7.saas.common.http.response.EzAccessTokenResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.common.http.response.app.AuthCodeBean;
import com.ys7.saas.common.http.response.app.PackageConfigResponse;
import com.ys7.saas.tools.AndroidDeviceUtil;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.privacy.PrivacyMethod;
import com.ys7.sdk.devops.log.http.okhttp.HttpLoggingInterceptor;
import com.ys7.user_sdk.http.api.RefreshTokenService;
import com.ys7.user_sdk.http.api.UserService;
import com.ys7.user_sdk.http.request.GenerateDeviceCodeRequestV3;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.ModifyUserInfoRequest;
import com.ys7.user_sdk.http.request.NoAuthDeviceGetSmsRequest;
import com.ys7.user_sdk.http.request.RefreshTokenRequest;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;
import com.ys7.user_sdk.http.response.UpLoadPicInfoResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static entry points for the user-center endpoints. Each asynchronous method builds its request
 * on the shared RetrofitFactory service, subscribes on Schedulers.io() and delivers results to the
 * caller's Observer on the Android main thread. The two Sync methods build their own clients and
 * block instead.
 */
public class UserApi {

    /**
     * Fills in the terminal identifier and the terminal name before sending. The name is brand and
     * model joined with no separator, so brand "XYZ" and model "A1" give "XYZA1". The method
     * changes the caller's request object.
     */
    public static void register(LoginRequest loginRequest, Observer<LoginResponse> callback) {
        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
        loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .registerAccount(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void login(final LoginRequest loginRequest, final Observer<AccountBaseResponse<LoginInfo>> callback) {
        // The agree-suggests flag is set to true before any network call, so it stays set even
        // when the login later fails.
        MMKVUtil.setAgreeSuggests(true);

        // A stored device code that is non-null and non-empty is reused and login starts at once.
        // Otherwise a new code must be fetched first, and the login request is only sent from that
        // callback.
        if (MMKVUtil.getDeviceCode() != null && !MMKVUtil.getDeviceCode().isEmpty()) {
            loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
            loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());
            // clientCode carries the stored device code, which links this login to the device
            // registered earlier.
            loginRequest.setClientCode(MMKVUtil.getDeviceCode());
            RetrofitFactory.getInstance()
                    .getService(UserService.class)
                    .loginV3(loginRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new YsCallback<Response<AccountBaseResponse<LoginInfo>>>() {
                        @Override
                        public void onError(Throwable e) {
                            // Only failures with no HTTP response, such as connection errors,
                            // arrive here, and they are passed on as they are.
                            callback.onError(e);
                        }

                        @Override
                        public void onNext(Response<AccountBaseResponse<LoginInfo>> value) {
                            // isSuccessful means a 2xx status, and the parsed body goes to onNext.
                            // A business-level failure inside a 2xx body also reaches the caller
                            // through onNext, so the caller has to check it there.
                            if (value.isSuccessful()) {
                                callback.onNext(value.body());
                            } else {
                                try {
                                    int errorCode;
                                    String errorMsg = "";
                                    // The error body is expected to be JSON with a "meta" object.
                                    // For example, {"meta":{"code":1001,"message":"x"}} becomes
                                    // BusinessException(1001, "x") passed to onError.
                                    String errorBodyStr = value.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(errorBodyStr);
                                    errorCode = jsonObject.getJSONObject("meta").getInt("code");
                                    errorMsg = jsonObject.getJSONObject("meta").getString("message");
                                    callback.onError(new BusinessException(errorCode, errorMsg));
                                } catch (Exception e) {
                                    // Any failure to read or parse the error body ends here, for
                                    // example a null errorBody, text that is not JSON, or a
                                    // missing "meta". The caller then gets a plain Throwable with
                                    // fixed text followed by the HTTP status, such as 500.
                                    LogUtils.logException(e);
                                    callback.onError(new Throwable("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + value.code()));
                                }
                            }
                        }
                    });
        } else {
            // There is no usable device code yet, so a new one is requested with this device's
            // Android ID. The login only runs after that request answers.
            UserApiSdk.generateDeviceCodeV3(new GenerateDeviceCodeRequestV3(AndroidDeviceUtil.getAndroidDeviceId(LibToolsSDK.getInstance().getContext())), new SaasCallback<AccountBaseResponse<String>>() {
                @Override
                public void onSuccess(AccountBaseResponse<String> accountBaseResponse) {
                    // Only a response that reports succeed() leads to a login, and its data field
                    // is used as the device code.
                    if (accountBaseResponse.succeed()) {
                        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
                        loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());
                        // The new code is saved both under "clientCode" in SPUtil and in MMKV. A
                        // later login then finds it in MMKV and takes the direct branch.
                        SPUtil.putString("clientCode", accountBaseResponse.data);
                        MMKVUtil.setDeviceCode(accountBaseResponse.data);
                        loginRequest.setClientCode(accountBaseResponse.data);
                        // Response handling here repeats the first branch line for line, so any
                        // change to error mapping must be made in both places.
                        RetrofitFactory.getInstance()
                                .getService(UserService.class)
                                .loginV3(loginRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new YsCallback<Response<AccountBaseResponse<LoginInfo>>>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        callback.onError(e);
                                    }

                                    @Override
                                    public void onNext(Response<AccountBaseResponse<LoginInfo>> value) {
                                        if (value.isSuccessful()) {
                                            callback.onNext(value.body());
                                        } else {
                                            try {
                                                int errorCode;
                                                String errorMsg = "";
                                                String errorBodyStr = value.errorBody().string();
                                                JSONObject jsonObject = new JSONObject(errorBodyStr);
                                                errorCode = jsonObject.getJSONObject("meta").getInt("code");
                                                errorMsg = jsonObject.getJSONObject("meta").getString("message");
                                                callback.onError(new BusinessException(errorCode, errorMsg));
                                            } catch (Exception e) {
                                                LogUtils.logException(e);
                                                callback.onError(new Throwable("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + value.code()));
                                            }
                                        }
                                    }
                                });

                        // This runs right after the login is subscribed, not after it finishes,
                        // because that call is asynchronous. It saves local device info with the
                        // new code and the current safe password even if the login then fails.
                        MMKVUtil.saveDeviceLocalInfoWithFiles(accountBaseResponse.data, MMKVUtil.getDeviceSafePwd(), null);
                    } else {
                        // When the device-code response reports failure, the caller gets
                        // onNext(null) rather than onError, and the stored clientCode is blanked.
                        // Callers must therefore handle a null value.
                        callback.onNext(null);
                        SPUtil.putString("clientCode", "");
                    }
                }

                @Override
                public void onError(SaasError error) {
                    // A failed device-code request also becomes onNext(null), so the caller cannot
                    // tell it apart from the failure case above through onError.
                    callback.onNext(null);
                }
            });
        }
    }

    /**
     * Sends the request unchanged. bindAccountDevice, by contrast, adds the terminal identifier
     * and name first.
     */
    public static void bindAccount(final RegisterCheckRequest registerCheckRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .bindAccount(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void bindAccountDevice(final RegisterCheckRequest registerCheckRequest, final Observer<LoginResponse> callback) {
        // Stamps the same terminal fields as register, on the caller's own request object, before
        // the device binding is sent.
        registerCheckRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
        registerCheckRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());
        RetrofitFactory.getInstance().getService(UserService.class)
                .bindAccountDevice(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Wraps the raw refresh token in a request. Unlike refreshTokenSync, this goes through the
     * shared factory's UserService and returns asynchronously on the main thread.
     */
    public static void refreshToken(String refreshToken, final Observer<LoginResponse> callback) {
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest();
        refreshTokenRequest.setRefreshToken(refreshToken);
        RetrofitFactory.getInstance().getService(UserService.class)
                .refreshToken(refreshTokenRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void modifyPassword(RegisterCheckRequest registerCheckRequest, final Observer<LoginResponse> callback) {
    }

    /**
     * Passes the request straight to the cancellation endpoint, and any outcome reaches the
     * caller's Observer.
     */
    public static void cancellationAccount(RegisterCheckRequest registerCheckRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .cancellationAccount(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Plain wrapper, so HTTP and parsing errors reach the caller's onError as the shared service
     * raises them.
     */
    public static void registerCheck(RegisterCheckRequest registerCheckRequest, Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .registerCheck(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Forwards to the service's sendCode endpoint with the request unchanged.
     */
    public static void senCode(RegisterCheckRequest registerCheckRequest, Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .sendCode(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Plain wrapper around the password reset endpoint, which uses the same request type as
     * register check and send code.
     */
    public static void resetPassword(RegisterCheckRequest registerCheckRequest, Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .resetPassword(registerCheckRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Works like login: it observes the raw Response, so a non-2xx reply becomes a
     * BusinessException built from the meta code and message instead of a generic HTTP error.
     */
    public static void noAuthDeviceLoginSendCode(NoAuthDeviceGetSmsRequest noAuthDeviceGetSmsRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .noAuthDeviceLoginSendCode(noAuthDeviceGetSmsRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<Response<LoginResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onNext(Response<LoginResponse> value) {
                        if (value.isSuccessful()) {
                            callback.onNext(value.body());
                        } else {
                            // This is the same error-body parsing as in login. If parsing fails,
                            // the caller gets a fixed-text Throwable that carries the status code.
                            try {
                                int errorCode;
                                String errorMsg = "";
                                String errorBodyStr = value.errorBody().string();
                                JSONObject jsonObject = new JSONObject(errorBodyStr);
                                errorCode = jsonObject.getJSONObject("meta").getInt("code");
                                errorMsg = jsonObject.getJSONObject("meta").getString("message");
                                callback.onError(new BusinessException(errorCode, errorMsg));
                            } catch (Exception e) {
                                LogUtils.logException(e);
                                callback.onError(new Throwable("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25: " + value.code()));
                            }
                        }
                    }
                });
    }

    /**
     * Uses the same request type as deleteDevice but calls a separate unbind endpoint.
     */
    public static void unbindDevice(AccountDeviceUnbindRequest accountDeviceUnbindRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .unbindDevice(accountDeviceUnbindRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Calls the delete endpoint with the same request type that unbindDevice uses.
     */
    public static void deleteDevice(AccountDeviceUnbindRequest accountDeviceUnbindRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .deleteDevice(accountDeviceUnbindRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Takes no arguments, so which devices are listed depends only on what the shared service
     * sends with the request.
     */
    public static void getDeviceList(final Observer<DeviceInfoResponse> callback) {
        RetrofitFactory.getInstance().getService(UserService.class)
                .getDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Calls the service's modifyMemberInfo endpoint with the caller's request unchanged.
     */
    public static void modifyUserInfo(ModifyUserInfoRequest modifyUserInfoRequest, final Observer<LoginResponse> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .modifyMemberInfo(modifyUserInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The member data comes back wrapped in AccountBaseResponse, so the caller has to check that
     * wrapper before using the UserBean.
     */
    public static void queryMemberInfo(final Observer<AccountBaseResponse<UserBean>> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .queryMemberInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public static void uploadImage(File file, final Observer<UpLoadPicInfoResponse> callback) {
        // The whole file becomes the part body with media type multipart/form-data. It is sent
        // under the form field "file" with the file's own name, and the file is read only when the
        // request is written on the io thread.
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), imageBody);
        RetrofitFactory.getInstance().getService(UserService.class)
                .uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    // 获取EZAccessToken。
    public static EzAccessTokenResponse getEZAccessToken() {
        // This method blocks and does network work, so it must not run on the Android main thread.
        // It builds a fresh Retrofit instance and OkHttp client on every call, so nothing set up
        // on RetrofitFactory applies here.
        Response<EzAccessTokenResponse> EzAccessTokenResponse = null;
        try {
            EzAccessTokenResponse = new Retrofit.Builder()
                    .baseUrl(HttpCache.getInstance().getHost())//服务接口根用户中心地址
                    .client(new okhttp3.OkHttpClient.Builder()
                            .addInterceptor(new Interceptor() {//解决服务对content-type类型的需求
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request.Builder builder = chain.request().newBuilder();
                                    //token拼接
                                    if (!TextUtils.isEmpty(HttpCache.getInstance().getToken())) {
                                        builder.header("Authorization", "Bearer " + HttpCache.getInstance().getToken());
                                    }
                                    //租户信息拼接
                                    builder.header("userType", HttpCache.getInstance().getUserType());
                                    // header() replaces any existing value, so a Content-Type
                                    // already on the request is overwritten with JSON UTF-8.
                                    builder.header("Content-Type", "application/json;charset=UTF-8");
                                    return chain.proceed(builder.build());
                                }
                            })
                            .build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(UserService.class)
                    .getEZAccessToken(new BaseRequest())
                    .execute();
        } catch (IOException e) {
            // An IOException is logged and swallowed, which leaves the response null and makes the
            // method return null.
            e.printStackTrace();
        }
        // The result is null either when the call threw or when a non-2xx response left body()
        // null, so callers cannot tell the two apart.
        return EzAccessTokenResponse != null ? EzAccessTokenResponse.body() : null;
    }

    /**
     * Sends a freshly built default PackageConfigRequest, so the caller controls no request
     * parameters.
     */
    public static void getPackageConfig(final Observer<PackageConfigResponse> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .getPackageConfig(new PackageConfigRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * The auth code comes back wrapped in BaseResponse instead of AccountBaseResponse, matching
     * the third-party auth endpoint.
     */
    public static void getThirdAuthCode(GetAuthCodeRequest getAuthCodeRequest, final Observer<BaseResponse<AuthCodeBean>> callback) {
        RetrofitFactory.getInstance()
                .getService(UserService.class)
                .getThirdAuthCode(getAuthCodeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    // 刷新token（同步操作，线程中进行）。
    public static LoginResponse refreshTokenSync(String refreshToken) {
        // This method blocks in the same way as getEZAccessToken. It uses RefreshTokenService and
        // sends no Authorization header, because the refresh token travels in the request body.
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest();
        refreshTokenRequest.setRefreshToken(refreshToken);
        Response<LoginResponse> LoginResponse = null;
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            LoginResponse = new Retrofit.Builder()
                    .baseUrl(HttpCache.getInstance().getHost())//服务接口根用户中心地址
                    .client(builder
                            .addInterceptor(new Interceptor() {//解决服务对content-type类型的需求
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    // A local Request.Builder named builder hides the outer
                                    // OkHttpClient.Builder. Inside this method, builder therefore
                                    // refers to the request being changed.
                                    Request.Builder builder = chain.request().newBuilder();
                                    //租户信息拼接
                                    builder.header("userType", HttpCache.getInstance().getUserType());
                                    builder.header("Content-Type", "application/json;charset=UTF-8");
                                    // The fixed customno header is sent only on this blocking
                                    // refresh call and not on the other requests in this class.
                                    builder.header("customno", "sample_app");
                                    return chain.proceed(builder.build());
                                }
                            })
                            //日志拦截器
                            .addInterceptor(new HttpLoggingInterceptor())
                            .build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RefreshTokenService.class)
                    .refreshToken(refreshTokenRequest)
                    .execute();
        } catch (IOException e) {
            // An IOException is printed and swallowed, so a network failure shows up to the caller
            // only as a null return.
            e.printStackTrace();
        }
        // Returns the parsed body, or null when the call threw or the server answered with a
        // non-2xx status.
        return LoginResponse != null ? LoginResponse.body() : null;
    }
}
