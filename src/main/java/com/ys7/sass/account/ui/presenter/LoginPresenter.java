/*
 * Runs the password login screen. start resets AccountManager and pre-fills the last saved
 * account. login and loginWithCaptcha both go through doLogin, which stores the credentials in
 * fields and sends the password as an MD5 hash. Failures thrown as BusinessException are routed by
 * error code in onError. Server replies are routed by meta code in handleLoginResponse, which may
 * open a follow-up screen with the stored username and plain password. The loginCode set through
 * setLoginCode is saved with the login info on success.
 */
package com.ys7.sass.account.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.dclog.remotecontrol.params.LoginEventParams;
import com.ys7.saas.common.core.event.AuthCodeErrorEvent;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.core.util.UrlParamsUtil;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.BusinessException;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.app.LoginRecord;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.ui.contract.LoginContract;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.user_sdk.http.api.impl.UserApi;
import com.ys7.user_sdk.http.request.LoginRequest;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter implements LoginContract.Presenter {
    private final LoginContract.View view;

    /**
     * Passed to AccountManager.saveLoginInfo on a successful login; stays empty unless
     * setLoginCode is called.
     */
    private String loginCode = "";
    private String phone;
    private String password;
    private String captcha;
    private String sessionToken = "";
    private String sessionId = "";
    private String lastAccount;

    public LoginPresenter(LoginContract.View mvpView) {
        this.view = mvpView;
        this.view.setPresenter( this );
    }

    @Override
    public void setLoginCode(String code) {
        loginCode = code;
    }

    @Override
    public void openForgetPassword(String accountName) {
        ARouter.getInstance().build( "/account/NewForgetPasswordActivity" ).withString( "EXTRA_PHONE_NUMBER", accountName ).navigation();
    }

    @Override
    public void login() {
        // Repeats the last attempt using the stored fields. Before any doLogin call all three are
        // null.
        doLogin( phone, password, captcha, 1 );
    }

    @Override
    public void openRegister(String accountName) {
        ARouter.getInstance().build( "/account/NewRegisterActivity" ).withString( "EXTRA_PHONE_NUMBER", accountName ).navigation();
        LifecycleList.put( view.getActivity() );
    }

    @Override
    public void start() {
        // Clears the stored account state before the last account from MMKV is shown in the
        // username box.
        AccountManager.reset();
        lastAccount = MMKVUtil.getGlobalAccount();
        if (!TextUtils.isEmpty( lastAccount )) {
            view.setUsername( lastAccount );
        }
    }

    /**
     * Keeps the plain password in a field for retries and follow-up screens; only its MD5 hash
     * goes into the request.
     */
    private void doLogin(final String account, final String password, String captcha, int startType) {
        phone = account;
        this.password = password;
        this.captcha = captcha;
        view.hideKeyboard();
        view.showWaitingDialog( view.getActivity().getString( R.string.ez_saas_account_loading ) );
        String passwordMD5 = MD5Util.md5( password );
        LoginRequest request = new LoginRequest();
        request.setPhone(account);
        request.setPassword(passwordMD5);
        request.setCaptcha(captcha);
        UserApi.login( request, new YsCallback<AccountBaseResponse<LoginInfo>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Both callbacks call LifecycleList.killOther with this activity and dismiss the
                // dialog before handling the outcome.
                LifecycleList.killOther(view.getActivity());
                view.dismissWaitingDialog();
                RemoteControlEvent.sendAppLoginEvent(new LoginEventParams(false, "",
                        "登录失败"));

                // BusinessException code 60401 opens the SMS screen with the account and plain
                // password. 60400 shows the device-limit dialog with no response. Any other code,
                // and any error that is not a BusinessException, shows the generic failure toast.
                if (e instanceof BusinessException){
                    switch (((BusinessException) e).getErrorCode()) {
                        case  60401:
                            ARouter.getInstance().build("/account/NoAuthDeviceSmsActivity")
                                    .withString("EXTRA_USERNAME", account)
                                    .withString("EXTRA_PASSWORD", password)
                                    .navigation();

                            break;
                        case 60400:
                            view.showDeviceLimitDialog(null);
                            break;
                        default:
                            ToastUtils.toast(R.string.account_login_failed);
                            break;
                    }
                }else {
                    ToastUtils.toast(R.string.account_login_failed);
                }
            }

            @Override
            public void onNext(AccountBaseResponse<LoginInfo> response) {
                LifecycleList.killOther(view.getActivity());
                view.dismissWaitingDialog();
                // The password passed on is the parameter of this doLogin call, not the field.
                handleLoginResponse(response, "", password);
            }
        } );
    }

    @Override
    public void loginWithCaptcha(String account, String password, String captcha) {
        // Saves the account under "saas_mobile_login" before the login starts.
        SPUtil.putString("saas_mobile_login", account);
        doLogin(account, password, captcha, 1);
    }

    private void handleLoginResponse(AccountBaseResponse<LoginInfo> response, String code, String password) {
        view.dismissWaitingDialog();
        // A null response counts as a failure: it shows a toast, clears clientCode and reports the
        // failed login event.
        if (null == response) {
            view.showToast( R.string.account_login_failed );
            SPUtil.putString( "clientCode", "" );
            RemoteControlEvent.sendAppLoginEvent( new LoginEventParams( false, "",
                    "登录失败" ) );
            return;
        }
        if (response.succeed()) {
            view.showToast( R.string.account_login_succeed );
            // On success the account and the MD5 of the plain password are saved as the global
            // account, the login info is stored with loginCode, and the screen closes.
            MMKVUtil.setGlobalAccount(phone);
            MMKVUtil.setGlobalAccountPassword(MD5Util.md5(password));
            AccountManager.saveLoginInfo( response, loginCode );
            view.finish();
        } else {
            // clientCode is cleared on every failed response, whatever its code.
            SPUtil.putString( "clientCode", "" );
            if (null != response.meta) {
                int errorCode = response.meta.code;
                String errorMsg = response.meta.message;
                RemoteControlEvent.sendAppLoginEvent( new LoginEventParams( false,
                        errorCode + "", errorMsg ) );
                // 1015 and 1011 both open AuthCodeActivity with the credentials; 1011 first posts
                // AuthCodeErrorEvent. 60109 only posts that event. 1226 shows the server message.
                // 60101 opens the account-auth screen, 60102 shows the device-limit dialog with
                // this response, and 60107 shows the locked dialog. Any other code shows the
                // server message, or the generic text when that message is empty.
                if (1015 == errorCode) {
                    ARouter.getInstance().build( "/account/AuthCodeActivity" ).withString( "EXTRA_USERNAME", phone ).withString(
                            "EXTRA_PASSWORD", password ).navigation();
                } else if (1011 == errorCode) {
                    EventBus.getDefault().post( new AuthCodeErrorEvent() );
                    ARouter.getInstance().build( "/account/AuthCodeActivity" ).withString( "EXTRA_USERNAME", phone ).withString(
                            "EXTRA_PASSWORD", password ).navigation();
                } else if (60109 == errorCode) {
                    // 验证码错误
                    EventBus.getDefault().post(new AuthCodeErrorEvent());
                } else if (1226 == errorCode) {
                    view.showToast( errorMsg );
                } else if (60101 == errorCode) {
                    ARouter.getInstance().build("/account/AouthAccountActivity").withString("EXTRA_USERNAME", phone).withString(
                            "EXTRA_PASSWORD", password ).navigation();
                } else if (60102 == errorCode) {
                    view.showDeviceLimitDialog(response);
                } else if (60107 == errorCode) {
                    view.showAccountLockedDialog();
                } else {
                    if (!TextUtils.isEmpty( response.meta.message )) {
                        view.showToast( response.meta.message );
                    } else {
                        view.showToast( R.string.account_login_failed );
                    }
                }
            } else {
                // Without meta only the failure event is sent; no toast is shown.
                RemoteControlEvent.sendAppLoginEvent( new LoginEventParams( false,
                        "", "登录失败" ) );
            }
        }
    }

    /**
     * Opens the terminal SMS screen with the phone and the MD5 of the password from the last login
     * attempt.
     */
    public void openTerminalAddSms() {
        ARouter.getInstance().build( "/account/TerminalAddSmsActivity" )
                .withString( "EXTRA_PHONE_NUMBER", phone )
                .withString( "EXTRA_PASSWORD_MD5", MD5Util.md5( password ) ).navigation();
    }


    @Override
    public void showForceOutRecord(LoginRecord record) {
        if (null != record) {
            // Casts the view to Context, so the view implementation must be a Context. The login
            // time fills the format string; a null record shows nothing.
            String tips = String.format( ((Context) view).getResources().getString( R.string.ys_login_force_out_msg )
                    , record.getLoginTime() );
            view.showForceLogoutDialog( tips );
        }
    }

    @Override
    public void killOtherActivities(Activity activity) {
        LifecycleList.killOther( activity );
    }


    private String getCodeParam(String url) {
        // Returns the "code" query parameter of url as read by UrlParamsUtil.
        return UrlParamsUtil.getStringParam( url, "code" );
    }
}
