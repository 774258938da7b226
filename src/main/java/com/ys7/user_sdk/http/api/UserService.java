/*
 * Declares the user-account HTTP endpoints as a Retrofit interface. Each method maps one path to a
 * typed response: @Body objects are serialized by the converter the Retrofit instance was built
 * with, and @Query arguments are appended to the URL. Most methods return RxJava Observables, so a
 * request goes out only when a caller subscribes, and each new subscription sends it again. A few
 * return Response or Call wrappers instead, which changes how HTTP errors and headers reach the
 * caller. Every path starts with a slash, so it resolves against the host root of the base URL and
 * drops any path segment the base URL carries.
 */
package com.ys7.user_sdk.http.api;

import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.request.BaseRequest;
import com.ys7.saas.common.http.request.app.GetAuthCodeRequest;
import com.ys7.saas.common.http.request.app.PackageConfigRequest;
import com.ys7.saas.common.http.request.app.ProtocolReadedRequest;
import com.ys7.saas.common.http.request.app.TermsRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.AccountDeviceUnbindRequest;
import com.ys7.saas.common.http.response.BaseResponse;
import com.ys7.saas.common.http.response.DeviceInfoResponse;
import com.ys7.saas.common.http.response.EzAccessTokenResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.common.http.response.SensitiveAppInfoResponse;
import com.ys7.saas.common.http.response.TermBean;
import com.ys7.saas.common.http.response.app.AppProtocolResponse;
import com.ys7.saas.common.http.response.app.AuthCodeBean;
import com.ys7.saas.common.http.response.app.PackageConfigResponse;
import com.ys7.user_sdk.http.bean.OpenAuthSmsInitResponse;
import com.ys7.user_sdk.http.bean.OpenAuthSmsValidateResponse;
import com.ys7.user_sdk.http.request.GenerateDeviceCodeRequest;
import com.ys7.user_sdk.http.request.GenerateDeviceCodeRequestV3;
import com.ys7.user_sdk.http.request.GetSensitiveAppListRequest;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.ModifyPasswordRequest;
import com.ys7.user_sdk.http.request.ModifyUserInfoRequest;
import com.ys7.user_sdk.http.request.NoAuthDeviceGetSmsRequest;
import com.ys7.user_sdk.http.request.RefreshTokenRequest;
import com.ys7.user_sdk.http.request.RegisterCheckRequest;
import com.ys7.user_sdk.http.request.SendSmsDeleteAccountRequest;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;
import com.ys7.user_sdk.http.response.UpLoadPicInfoResponse;
import com.ys7.user_sdk.http.response.UserInfoResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Results come back in several envelope types (LoginResponse, AccountBaseResponse, BaseResponse
 * and others), so callers check success in whatever way each envelope defines.
 */
public interface UserService {

    @GET("/api/user/account/captcha/image")
    Observable<LoginResponse> getAuthCode1(@Query("account") String account, @Query("bizType") int bizType);

    @POST("/api/user/account/captcha")
    Observable<LoginResponse> sendCode(@Body RegisterCheckRequest request);

    /**
     * The captcha, captcha/v2, captcha/v5 and captcha/register paths are separate endpoints, each
     * bound to its own request and response type, so one cannot stand in for another.
     */
    @POST("/api/user/account/captcha/v2")
    Observable<AccountBaseResponse<OpenAuthSmsValidateResponse>> getJiYanSmsCode(@Body SendSmsJiYanRequest request);

    /**
     * The raw AccountBaseResponse carries no type argument, so any data it holds comes back
     * untyped.
     */
    @POST("/api/user/account/captcha/v5")
    Observable<AccountBaseResponse> sendAccountCancelCode(@Body SendSmsDeleteAccountRequest request);

    @POST("/api/user/account/captcha/register")
    Observable<AccountBaseResponse<OpenAuthSmsInitResponse>> initJiYanSdkParams(@Body BaseRequest request);

    /**
     * step2 and step1 take the same LoginRequest and both return a Long in the envelope. Only the
     * path decides which step the server runs.
     */
    @POST("/api/user/account/bind/step2")
    Observable<AccountBaseResponse<Long>> checkAccount(@Body LoginRequest request);

    @POST("/api/user/account/bind/step1")
    Observable<AccountBaseResponse<Long>> checkAccountTypeOrIsModify(@Body LoginRequest request);

    @POST("/api/user/account/register/check")
    Observable<LoginResponse> registerCheck(@Body RegisterCheckRequest request);

    @POST("/api/user/account/register")
    Observable<LoginResponse> registerAccount(@Body LoginRequest request);

    @POST("/api/user/member/query/terms/url")
    Observable<BaseResponse<TermBean>> queryTermsUrl(@Body BaseRequest request);

    @Multipart
    @POST("/api/user/file/upload/check")
    Observable<UpLoadPicInfoResponse> uploadImage(@Part MultipartBody.Part image);

    /**
     * A null clientType is omitted from the URL rather than sent as an empty value.
     */
    @GET("/api/user/member/info/app")
    Observable<UserInfoResponse> queryUserInfo(@Query("clientType") String clientType);

    /**
     * This is the only PUT here, so an interceptor or proxy that filters by method must allow it.
     */
    @PUT("/api/user/account/info/edit")
    Observable<LoginResponse> modifyMemberInfo(@Body ModifyUserInfoRequest request);

    @POST("/api/user/member/terms/update")
    Observable<BaseResponse> updateTerms(@Body TermsRequest request);

    @POST("/api/user/account/password/update")
    Observable<AccountBaseResponse<UserBean>>  modifyPassword(@Body ModifyPasswordRequest request);

    @POST("/api/user/account/password/reset")
    Observable<LoginResponse>  resetPassword(@Body RegisterCheckRequest request);

    @POST("/api/user/account/login/clientCode")
    Observable<LoginResponse> login(@Body LoginRequest request);

    /**
     * Wrapping the result in Response means non-2xx statuses arrive through onNext rather than
     * onError, and headers stay readable. Callers must check both isSuccessful and the envelope.
     */
    @POST("/api/user/account/login/clientCode/v3")
    Observable<Response<AccountBaseResponse<LoginInfo>>> loginV3(@Body LoginRequest request);

    @GET("/api/user/account/info")
    Observable<AccountBaseResponse<UserBean>> queryMemberInfo();

    @POST("/api/user/account/refresh/token")
    Observable<LoginResponse> refreshToken(@Body RefreshTokenRequest request);

    @POST("/api/remote/tool/device/code/generate")
    Observable<AccountBaseResponse<String>> generateDeviceCode(@Body GenerateDeviceCodeRequest request);

    @POST("/api/remote/tool/device/code/generate/v3")
    Observable<AccountBaseResponse<String>> generateDeviceCodeV3(@Body GenerateDeviceCodeRequestV3 request);

    @POST("/api/remote/tool/app/sensitive/list")
    Observable<SensitiveAppInfoResponse> getSensitiveAppList(@Body GetSensitiveAppListRequest request);

    @POST("/api/user/account/cancel")
    Observable<LoginResponse> cancellationAccount(@Body RegisterCheckRequest request);

    /**
     * Declared with no parameters, so the POST is sent with an empty body.
     */
    @POST("/api/remote/tool/user/cancel/check")
    Observable<AccountBaseResponse<Boolean>> cancellationAccountCheck();

    @POST("/api/user/account/terminal/bind")
    Observable<LoginResponse> bindAccountDevice(@Body RegisterCheckRequest request);

    @POST("/api/user/account/bind")
    Observable<LoginResponse> bindAccount(@Body RegisterCheckRequest request);

    @POST("/api/user/account/terminal/unbind")
    Observable<LoginResponse> unbindDevice(@Body AccountDeviceUnbindRequest request);

    @POST("/api/user/account/terminal/delete")
    Observable<LoginResponse> deleteDevice(@Body AccountDeviceUnbindRequest request);

    @POST("/api/user/account/logout")
    Observable<AccountBaseResponse<String>> logout();

    @POST("/api/user/account/terminal/list")
    Observable<DeviceInfoResponse> getDeviceList();

    @POST("/api/user/open-app/auth/getcode")
    Observable<BaseResponse<AuthCodeBean>> getThirdAuthCode(@Body GetAuthCodeRequest requestModel);

    @POST("/api/config/ecology/config/customize/get")
    Observable<PackageConfigResponse> getPackageConfig(@Body PackageConfigRequest requestModel);

    /**
     * The body is returned unparsed. The caller must read it once and close it, because reading
     * consumes the stream.
     */
    @GET("/api/user/account/captcha/register/v2")
    Observable<ResponseBody> getImageBase64Data(@Query("phone") String phone);

    @POST("/api/operation/update/warn/red/dot")
    Observable<AppProtocolResponse> checkAppProtocol();

    @POST("/api/operation/update/warn/red/dot/read")
    Observable<BaseResponse> setProtocolReaded(@Body ProtocolReadedRequest requestModel);

    /**
     * As with loginV3, the Response wrapper passes error statuses and headers to onNext instead of
     * raising them.
     */
    @POST("/api/user/account/login/verify/captcha")
    Observable<Response<LoginResponse>> noAuthDeviceLoginSendCode(@Body NoAuthDeviceGetSmsRequest requestModel);

    /**
     * Returns a Call, not an Observable, so the caller chooses between execute on the current
     * thread and enqueue. A Call runs only once and must be cloned to retry.
     */
    @POST("/api/user/component-open/sso/oauth2/getEZAccessToken")
    Call<EzAccessTokenResponse> getEZAccessToken(@Body BaseRequest requestModel);

}
