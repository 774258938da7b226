/*
 * Exposes the user-account server calls (device list, SMS codes, account checks, registration,
 * login, binding, profile, password and image upload) as static methods that each report their
 * outcome through a SaasCallback. Every method takes UserService from RetrofitFactory, builds an
 * RxJava chain that runs the request on the io scheduler and observes it on the Android main
 * thread, and subscribes an anonymous YsCallback. In that YsCallback, onError wraps the throwable
 * in a SaasError, and most onNext handlers call succeed() on the decoded body to choose between
 * onSuccess and onError. Failure details come in one of two shapes: a body with msg and code
 * fields, or a body whose meta object holds message and code. The methods share no state.
 * register, login and bindAccountDevice write the device's hardware code and brand-plus-model name
 * into the caller's request before sending it.
 */
package com.ys7.user_sdk.http.api.impl;

import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.request.BaseRequest;
import com.ys7.saas.common.http.request.app.PackageConfigRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.DeviceInfo;
import com.ys7.saas.common.http.response.DeviceInfoResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.common.http.response.app.PackageConfigResponse;
import com.ys7.sass.main.privacy.PrivacyMethod;
import com.ys7.user_sdk.http.api.UserService;
import com.ys7.user_sdk.http.bean.OpenAuthSmsInitResponse;
import com.ys7.user_sdk.http.bean.OpenAuthSmsValidateResponse;
import com.ys7.user_sdk.http.request.GenerateDeviceCodeRequestV3;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.ModifyPasswordRequest;
import com.ys7.user_sdk.http.request.ModifyUserInfoRequest;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;
import com.ys7.user_sdk.http.request.SendSmsDeleteAccountRequest;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;
import com.ys7.user_sdk.http.response.UpLoadPicInfoResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Holder of static request helpers with no fields. Nothing is cached between calls, so each
 * invocation builds and subscribes a fresh Retrofit call. The SaasCallback passed in must be
 * non-null, because every outcome is delivered by calling a method on it.
 */
public class UserApiSdk {

    /**
     * Fetches the device list and hands the caller only the list, not the wrapping response, so
     * callers never see the response's msg or code on success.
     */
    public static void getDeviceList(SaasCallback<List<DeviceInfo>> saasCallback) {
        // subscribeOn moves the network call onto RxJava's io pool. observeOn delivers onNext and
        // onError on the Android main thread, so a SaasCallback may touch UI directly. Every
        // method below uses the same two steps, in the same order.
        RetrofitFactory.getInstance().getService(UserService.class).getDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<DeviceInfoResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        // Network, HTTP or decoding failures surfaced by the chain arrive here.
                        // The throwable is stored in the SaasError so the caller can inspect the
                        // cause. No message or code is set, which lets callers tell this case
                        // apart from a server-reported failure.
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(DeviceInfoResponse response) {
                        // Success needs a body, succeed() returning true and non-null data. A
                        // reply that succeeds but carries null data therefore goes down the error
                        // path with the server's msg and code, so onSuccess here never receives
                        // null.
                        if (null != response && response.succeed() && null != response.data) {
                            saasCallback.onSuccess(response.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                // With no body at all, the caller gets an empty SaasError that has
                                // no message, code or exception set.
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the caller's SMS request as given. On success the whole AccountBaseResponse is passed
     * through unchanged, so the caller reads data and meta itself.
     */
    public static void getJiYanSmsCode(SendSmsJiYanRequest sendSmsJiYanRequest, SaasCallback<AccountBaseResponse<OpenAuthSmsValidateResponse>> saasCallback) {
        RetrofitFactory.getInstance().getService(UserService.class).getJiYanSmsCode(sendSmsJiYanRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<OpenAuthSmsValidateResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<OpenAuthSmsValidateResponse> response) {
                        // Unlike getDeviceList, data is not checked here, so a successful reply
                        // with null data still reaches onSuccess.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(response);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // This body type reports failures through meta. Writing meta.code
                                // after an empty string turns it into its String form for setCode;
                                // for example, a code of 1001 becomes "1001".
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode("" + response.meta.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * Verifies a phone number together with a captcha. On success the caller always receives the
     * constant 1L, and whatever Long the server put in data is discarded.
     */
    public static void checkAccount(String phone, String captcha, SaasCallback<Long> saasCallback) {
        // A new request is built for each call, and only phone and captcha are set on it. Every
        // other LoginRequest field keeps the default the class gives it.
        LoginRequest loginRequest = new LoginRequest();

        loginRequest.setPhone(phone);
        loginRequest.setCaptcha(captcha);

        RetrofitFactory.getInstance().getService(UserService.class).checkAccount(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<Long>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<Long> response) {
                        // Only the body's existence and succeed() decide the outcome. The Long
                        // type parameter matters only for decoding, since data is never read.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1L);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from meta, with the code turned into a
                                // String by empty-string concatenation, as in getJiYanSmsCode.
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode("" + response.meta.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 账号类型、是否改过密码
     *
     * @param saasCallback
     */
    public static void checkAccountTypeOrIsModify(SaasCallback<Long> saasCallback) {
        // The only field set on the request is the terminal identifier from
        // HardwareUtil.getHardwareCode(), so the server is asked about this device's terminal with
        // no user-supplied input.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());

        RetrofitFactory.getInstance().getService(UserService.class).checkAccountTypeOrIsModify(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<Long>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<Long> response) {
                        // response.data is forwarded as is, so onSuccess can receive null when the
                        // server succeeds without data. Interpreting the returned Long is left to
                        // the caller.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(response.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Server failures are mapped from meta.message and meta.code, with
                                // the code converted to a String.
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode("" + response.meta.code);
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 生成设备码 V3
     *
     * @param request
     * @param saasCallback
     */
    public static void generateDeviceCodeV3(GenerateDeviceCodeRequestV3 request, SaasCallback<AccountBaseResponse<String>> saasCallback) {
        // Sends the caller's request unchanged. On success the full response is passed on, so the
        // generated string is read from its data field by the caller.
        RetrofitFactory.getInstance().getService(UserService.class).generateDeviceCodeV3(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<String>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<String> response) {
                        // Success is decided by succeed() alone. A null data string is therefore
                        // still delivered through onSuccess inside the response.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(response);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from meta, converted the same way as in the
                                // other meta-based methods.
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode("" + response.meta.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 注销账号是否可
     *
     * @param saasCallback
     */
    public static void cancellationAccountCheck(SaasCallback<Integer> saasCallback) {
        // Reduces the server's answer to 1 or 0. It gives 1 only when the body exists, succeed()
        // is true and data equals Boolean.TRUE.
        RetrofitFactory.getInstance().getService(UserService.class).cancellationAccountCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<Boolean>>() {

                    // Only thrown errors, such as a network failure or a body that can't be
                    // decoded, reach the caller's onError in this method.
                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<Boolean> response) {
                        // Boolean.TRUE.equals tolerates a null data field and yields false instead
                        // of an unboxing NullPointerException. Every other outcome, including a
                        // failure reply or a null body, becomes onSuccess(0). For example,
                        // succeed() true with data false gives 0, and the server's message is not
                        // passed on.
                        if (null != response && response.succeed() && Boolean.TRUE.equals(response.data)) {
                            saasCallback.onSuccess(1);
                        } else {
                            saasCallback.onSuccess(0);
                        }
                    }
                });
    }

    /**
     * 发送注销账号验证码
     *
     * @param sendSmsDeleteAccountRequest
     * @param saasCallback
     */
    public static void getDeleteAccountSmsCode(SendSmsDeleteAccountRequest sendSmsDeleteAccountRequest, SaasCallback<Boolean> saasCallback) {
        // Maps server outcomes onto onSuccess. It gives true when the body exists and succeed()
        // holds, and false otherwise, including when the body is null; onError is reached only
        // through exceptions. The raw AccountBaseResponse type is used because data is never read.
        RetrofitFactory.getInstance().getService(UserService.class).sendAccountCancelCode(sendSmsDeleteAccountRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse response) {
                        if (null != response && response.succeed()) {
                            // The caller receives only a flag, so any message the server sent with
                            // a refusal is not available to it.
                            saasCallback.onSuccess(true);
                        } else {
                            saasCallback.onSuccess(false);
                        }
                    }
                });
    }

    /**
     * 极验初始化
     *
     * @param saasCallback
     */
    public static void initJiYanSdkParams(SaasCallback<OpenAuthSmsInitResponse> saasCallback) {
        // A freshly constructed BaseRequest is sent with no fields set in this method.
        BaseRequest openAuthSmsInitRequest = new BaseRequest();
        RetrofitFactory.getInstance().getService(UserService.class).initJiYanSdkParams(openAuthSmsInitRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<OpenAuthSmsInitResponse>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<OpenAuthSmsInitResponse> openAuthSmsInitResponse) {
                        // On success only data is forwarded. It can be null if the server omits
                        // it, because data is not checked here.
                        if (null != openAuthSmsInitResponse && openAuthSmsInitResponse.succeed()) {
                            saasCallback.onSuccess(openAuthSmsInitResponse.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (openAuthSmsInitResponse != null) {
                                // Failure details come from meta, with the code converted to a
                                // String by concatenation.
                                retrofitError.setErrorMessage(openAuthSmsInitResponse.meta.message);
                                retrofitError.setCode("" + openAuthSmsInitResponse.meta.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 获取包配置
     *
     * @param saasCallback
     */
    public static void getPackageConfig(SaasCallback<PackageConfigResponse.Data> saasCallback) {
        // A default PackageConfigRequest is sent with no fields set here. Only the nested Data
        // object of the reply is handed to the caller on success.
        PackageConfigRequest packageConfigRequest = new PackageConfigRequest();
        RetrofitFactory.getInstance().getService(UserService.class).getPackageConfig(packageConfigRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<PackageConfigResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(PackageConfigResponse packageConfigResponse) {
                        // As in initJiYanSdkParams, data is not checked, so a successful reply
                        // without data yields onSuccess(null).
                        if (null != packageConfigResponse && packageConfigResponse.succeed()) {
                            saasCallback.onSuccess(packageConfigResponse.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (packageConfigResponse != null) {
                                // PackageConfigResponse reports failures through its own msg and
                                // code fields rather than meta, so the code is passed to setCode
                                // directly without conversion.
                                retrofitError.setErrorMessage(packageConfigResponse.msg);
                                retrofitError.setCode(packageConfigResponse.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 注册校验
     *
     * @param request
     * @param saasCallback
     */
    public static void registerCheck(final RegisterCheckRequest request, final SaasCallback<Integer> saasCallback) {
        // Forwards the caller's RegisterCheckRequest unchanged. A successful reply becomes the
        // constant 1, and the decoded LoginResponse's payload is ignored.
        RetrofitFactory.getInstance().getService(UserService.class).registerCheck(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // Only the body's existence and succeed() matter. Callers that need more
                        // than pass or fail get it only on the error path.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from LoginResponse's msg and code fields.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 重置密码
     *
     * @param request
     * @param saasCallback
     */
    public static void resetPassword(final RegisterCheckRequest request, final SaasCallback<Integer> saasCallback) {
        // Has the same shape as registerCheck and takes the same request type, but calls the
        // reset-password endpoint. Success is reported as 1.
        RetrofitFactory.getInstance().getService(UserService.class).resetPassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // Success depends only on succeed(). Any data the server returns alongside
                        // it is not passed on.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // On failure the caller gets the server's msg and code, taken from
                                // LoginResponse's own fields.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param request
     */
    public static void senCode(final RegisterCheckRequest request, final SaasCallback<Integer> saasCallback) {

        // Sends a verification code using the caller's RegisterCheckRequest and reports success as
        // 1. It follows the same response handling as registerCheck.
        RetrofitFactory.getInstance().getService(UserService.class).sendCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // Only the body's existence and succeed() decide the outcome.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from msg and code.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 注册
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void register(final LoginRequest loginRequest, final SaasCallback<Integer> saasCallback) {
        // Changes the caller's LoginRequest before sending: the terminal identifier and name are
        // overwritten. Any values the caller put in these fields are lost, and an object reused
        // afterwards keeps the stamped values.
        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
        // Brand and model are joined with no separator. For example, brand "Acme" and model "X1"
        // give the terminal name "AcmeX1".
        loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());

        RetrofitFactory.getInstance().getService(UserService.class).registerAccount(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // Registration success is reported as the constant 1. The LoginResponse's
                        // payload is not forwarded.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from msg and code.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 登录
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void login(final LoginRequest loginRequest, final SaasCallback<AccountBaseResponse<LoginInfo>> saasCallback) {
        // Stamps the same terminal identifier and brand-plus-model name as register, writing them
        // into the caller's object before loginV3 is called.
        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
        loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());

        // loginV3 is consumed as a Retrofit Response wrapper rather than a bare body. For a
        // non-2xx HTTP status, Retrofit's body() returns null, so such a reply falls into the
        // empty-error branch below instead of reaching onError with an exception.
        RetrofitFactory.getInstance().getService(UserService.class).loginV3(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<Response<AccountBaseResponse<LoginInfo>>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(Response<AccountBaseResponse<LoginInfo>> response) {
                        // A missing wrapper, a missing body and succeed() returning false all lead
                        // to the error branch. Only a decoded, successful body is handed to
                        // onSuccess, and it is handed over whole, including meta and the LoginInfo
                        // data.
                        if (null != response && response.body() != null && response.body().succeed()) {
                            saasCallback.onSuccess(response.body());
                        } else {
                            SaasError retrofitError = new SaasError();
                            // meta is null-checked here, so a body without meta produces an empty
                            // SaasError instead of failing while reading meta. When meta is
                            // present, its code is converted to a String by concatenation, for
                            // example 401 becomes "401".
                            if (response != null && response.body() != null && response.body().meta != null) {
                                retrofitError.setErrorMessage(response.body().meta.message);
                                retrofitError.setCode(response.body().meta.code + "");
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 绑定账号
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void bindAccount(final RegisterCheckRequest loginRequest, final SaasCallback<Integer> saasCallback) {
        // Forwards the caller's RegisterCheckRequest unchanged and reports success as 1. Unlike
        // bindAccountDevice, it does not stamp terminal details.
        RetrofitFactory.getInstance().getService(UserService.class).bindAccount(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // This failure path reads meta.message and meta.code from the
                                // LoginResponse, while the other LoginResponse methods in this
                                // class read msg and code. Changes to one shape don't carry over
                                // to the other.
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode(response.meta.code + "");
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 绑定账号设备
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void bindAccountDevice(final RegisterCheckRequest loginRequest, final SaasCallback<Integer> saasCallback) {
        // Writes the terminal identifier and brand-plus-model name into the caller's request, as
        // register does, so the bind is tied to this device.
        loginRequest.setTerminalIdentifier(HardwareUtil.getHardwareCode());
        loginRequest.setTerminalName(PrivacyMethod.brand() + PrivacyMethod.model());

        RetrofitFactory.getInstance().getService(UserService.class).bindAccountDevice(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // Success is reported as 1, and any data in the reply is dropped.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from msg and code.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 查询个人信息
     *
     * @param saasCallback
     */
    public static void queryMemberInfo(final SaasCallback<UserBean> saasCallback) {
        // Fetches the current member's profile and forwards only the UserBean. On success that
        // bean can be null, because data is not checked.
        RetrofitFactory.getInstance().getService(UserService.class).queryMemberInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse<UserBean>>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse<UserBean> response) {
                        if (null != response && response.succeed()) {
                            // Success depends only on succeed(), so a reply that succeeds without
                            // data yields onSuccess(null).
                            saasCallback.onSuccess(response.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            // Although the body is an AccountBaseResponse, this failure path reads
                            // msg and code rather than meta.
                            if (response != null) {
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 修改个人信息
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void modifyUserInfo(ModifyUserInfoRequest loginRequest, final SaasCallback<Integer> saasCallback) {
        // Sends the caller's ModifyUserInfoRequest unchanged. A successful reply becomes the
        // constant 1.
        RetrofitFactory.getInstance().getService(UserService.class).modifyMemberInfo(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<LoginResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        // The reply is decoded as a LoginResponse, but only succeed() is consulted
                        // on success.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(1);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from msg and code.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param loginRequest
     * @param saasCallback
     */
    public static void modifyPassword(ModifyPasswordRequest loginRequest, final SaasCallback<AccountBaseResponse> saasCallback) {
        // Passes the full raw AccountBaseResponse to the caller on success, so any meta or data
        // the server returns is available to it.
        RetrofitFactory.getInstance().getService(UserService.class).modifyPassword(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<AccountBaseResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(AccountBaseResponse response) {
                        // The response type is raw, so whatever payload the server sends is not
                        // typed here. Callers must cast it themselves.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(response);
                        } else {
                            SaasError retrofitError = new SaasError();
                            // Both the body and meta are null-checked, as in login. A failure
                            // reply without meta yields an empty SaasError rather than an
                            // exception.
                            if (response != null && response.meta != null) {
                                retrofitError.setErrorMessage(response.meta.message);
                                retrofitError.setCode(response.meta.code + "");
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param file
     * @param saasCallback
     */
    public static void uploadImage(File file, final SaasCallback<String> saasCallback) {

        // The file is wrapped as a request body typed multipart/form-data. OkHttp reads the file's
        // bytes only when it writes the body during the request, so a file removed or unreadable
        // by then surfaces through onError. A null file fails here on the caller's thread, before
        // any request is made.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part is named "file" and carries the file's own name. For example, a path ending in
        // /photos/a.jpg is sent with the filename "a.jpg". The server sees only that name, not the
        // directory.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        RetrofitFactory.getInstance().getService(UserService.class).uploadImage(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<UpLoadPicInfoResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(UpLoadPicInfoResponse response) {
                        // On success only data is forwarded to the caller, and it can be null
                        // because data is not checked.
                        if (null != response && response.succeed()) {
                            saasCallback.onSuccess(response.data);
                        } else {
                            SaasError retrofitError = new SaasError();
                            if (response != null) {
                                // Failure details come from UpLoadPicInfoResponse's msg and code
                                // fields.
                                retrofitError.setErrorMessage(response.msg);
                                retrofitError.setCode(response.code);
                                saasCallback.onError(retrofitError);
                            } else {
                                saasCallback.onError(retrofitError);
                            }
                        }
                    }
                });
    }

    /**
     * Requests the resource at imagePath and receives the raw ResponseBody. No JSON decoding or
     * succeed() check applies to this call, unlike the other methods in the class.
     */
    public static void getImageBase64Data(String imagePath, SaasCallback<ResponseBody> saasCallback) {
        RetrofitFactory.getInstance().getService(UserService.class).getImageBase64Data(imagePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new YsCallback<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        // Transport failures are wrapped into a SaasError carrying the throwable,
                        // as in the other methods.
                        SaasError retrofitError = new SaasError();
                        retrofitError.setException(e);
                        saasCallback.onError(retrofitError);
                    }

                    @Override
                    public void onNext(okhttp3.ResponseBody responseBody) {
                        System.out.println("");
                    }
                });
    }
}
