/*
 * Account settings screen whose rows route to the password, email, device, login-device and
 * cancellation screens. Email changes start with the presenter's checkAuthType, and the view
 * exposes dialog and navigation methods for the presenter to call. Each verification choice opens
 * AccountAuthCodeActivity, with EXTRA_ACCOUNT_AUTH_TYPE naming the flow and EXTRA_AUTH_TYPE naming
 * the channel. Logout confirms with a dialog, stops remote control if it is active, fires the
 * server logout request and then clears local state through clearLogin without waiting for the
 * response. A RefreshUserInfoEvent on the EventBus makes the presenter reload user info.
 */
package com.ys7.saas.mine.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.bridge.WritableNativeMap;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.core.application.AppManager;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;
import com.ys7.saas.mine.ui.contract.AccountSecurityContract;
import com.ys7.saas.mine.ui.presenter.AccountSecurityPresenter;
import com.ys7.saas.mine.ui.widget.AuthModifyEmailTypeDialog;
import com.ys7.saas.mine.ui.widget.ChooseAuthTypeDialog;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.util.UserData;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.user_sdk.http.api.UserService;
import com.ys7.user_sdk.http.event.RefreshUserInfoEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/mie/AccountSecurityActivity")
public class AccountSecurityActivity extends YsBaseActivity implements AccountSecurityContract.View {

    @BindView(R2.id.ll_modify_password)
    LinearLayout llModifyPassword;

    @BindView(R2.id.ll_logined_devices)
    LinearLayout llLoginedDevices;

    @BindView(R2.id.ll_email)
    LinearLayout llEmail;

    @BindView(R2.id.ll_phone)
    LinearLayout llPhone;

    @BindView(R2.id.ll_device)
    LinearLayout llDevice;

    @BindView(R2.id.flNavBack)
    FrameLayout flNavBack;

    @BindView(R2.id.tvLogout)
    TextView tvLogout;

    @BindView(R2.id.tv_email)
    TextView tvEmail;

    @BindView(R2.id.ll_account_cancellation)
    LinearLayout llAccountCancel;

    @BindView(R2.id.tv_phone)
    TextView tvPhone;

    /**
     * Created on first use and reused afterwards, so the same instance and listener serve every
     * show.
     */
    private ChooseAuthTypeDialog chooseAuthTypeDialog;
    /**
     * Holds the logout request subscription. It is disposed before a new logout starts and in
     * onDestroy unless the activity is finishing, so a started logout request can complete.
     */
    private Disposable disposable;
    private AccountSecurityContract.Presenter presenter;
    /**
     * 修改邮箱-选择验证方式
     */
    private AuthModifyEmailTypeDialog modifyEmailTypeDialog;


    /**
     * 退出登录确认
     */
    private void confirmLogout() {
        // Logged-out users are sent to the login screen instead of seeing the dialog.
        if (AppManager.isLogin()) {
            new EZDialog.Builder(getActivity())
     .setMessage(R.string.ez_saas_mine_logout_message)
     .setNegativeButton(getString(R.string.ys_cancel),
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             })
     .setPositiveButton(getString(R.string.ys_confirm),
             getResources().getColor(R.color.brand_color), 0,
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     showWaitingDialog();
                     try {
                         // Only one logout request is tracked, so a previous one still running is
                         // cancelled before the next starts.
                         if (null != disposable && !disposable.isDisposed()) {
                             disposable.dispose();
                         }
                         if(RemoteControlledManager.getInstance().isControlled) {
                             RemoteControlledManager.getInstance().stopControl();
                         }
                         // The request runs on the io scheduler and its response is ignored:
                         // onNext is empty and nothing waits for it before the local cleanup
                         // below.
                         RetrofitFactory.getInstance()
         .getService(UserService.class)
         .logout()
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new YsCallback<AccountBaseResponse<String>>() {
             @Override
             public void onSubscribe(Disposable d) {
                 // Stored so that onDestroy and a later logout can cancel it.
                 disposable = d;
             }
             @Override
             public void onNext(AccountBaseResponse<String> response) {
             }
         });

                         // Runs right after subscribing, so the local logout happens whether or
                         // not the server call succeeds. The catch only sees exceptions thrown
                         // while setting up the request or inside clearLogin.
                         dismissWaitingDialog();
                         clearLogin(getActivity());
                     } catch (Exception e) {
                         e.printStackTrace();
                         showToast("退出失败,请重试");
                         dismissWaitingDialog();
                     }
                 }
             })
     .create()
     .show();

        } else {
            ARouterServiceProvider.provide(AccountNavigator.LoginService.class, "/LoginService/Login")
                    .toLogin();
        }
    }

    /**
     * The local part of a logout, which a cancelled account takes too: ends the session, forgets
     * the saved app and user data, closes the activity and every tracked one and opens the login
     * screen.
     */
    static void clearLogin(Activity activity) {
        // Session and stored data are cleared first, then this activity and the tracked activities
        // are closed, and only then is the login screen opened.
        AppManager.logout();
        SPUtil.putString("APP_DATA_BEAN", "");
        UserData.clear();
        // Skips finish when the activity is null or already finishing.
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
        // Closes the activities registered through LifecycleList.put, such as the verification and
        // cancellation screens.
        LifecycleList.killActivity();
        ARouterServiceProvider.provide(
                AccountNavigator.LoginService.class,
                "/LoginService/Login")
                .toLogin();

        //发送应用退出事件
        RemoteControlEvent.sendAppLogoutEvent();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.toast(message);
    }

    @Override
    public void setEmailText(String email) {
        tvEmail.setText(email);
    }

    @Override
    public void setPhoneText(String phone) {
        tvPhone.setText(phone);
    }

    @Override
    public void showChooseAuthTypeDialog() {
        // Built once with both listeners; later calls only show it again. EXTRA_ACCOUNT_AUTH_TYPE
        // "1" marks this flow, while EXTRA_AUTH_TYPE "1" for phone or "2" for email decides how
        // AccountAuthCodeActivity formats the account.
        if(chooseAuthTypeDialog == null){
            chooseAuthTypeDialog = new ChooseAuthTypeDialog(this, new ChooseAuthTypeDialog.OnSelectPhotoTypeListener() {
                @Override
                public void onEmailSelected() {
                    //邮箱
                    chooseAuthTypeDialog.dismiss();
                    // EXTRA_PHONE_NUMBER carries the email address here, because
                    // AccountAuthCodeActivity reads that extra as the account for either channel.
                    ARouter.getInstance().build("/mie/AccountAuthCodeActivity")
                            .withString("EXTRA_PHONE_NUMBER", UserData.getUserInfo().email)
                            .withString("EXTRA_ACCOUNT_AUTH_TYPE", "1")
                            .withString("EXTRA_AUTH_TYPE", "2")
                            .navigation();
                }

                @Override
                public void onPhoneSelected() {
                    //手机
                    chooseAuthTypeDialog.dismiss();
                    ARouter.getInstance().build("/mie/AccountAuthCodeActivity")
                            .withString("EXTRA_PHONE_NUMBER", UserData.getUserInfo().phone)
                            .withString("EXTRA_ACCOUNT_AUTH_TYPE", "1")
                            .withString("EXTRA_AUTH_TYPE", "1")
                            .navigation();
                }
            });
            chooseAuthTypeDialog.show();
        }else {
            chooseAuthTypeDialog.show();
        }

    }

    @Override
    public void showModifyEmailTypeDialog() {
        // Uses the same lazy pattern as the chooser, but its routes carry EXTRA_ACCOUNT_AUTH_TYPE
        // "2", which AccountAuthCodeActivity passes on to verifyAuthCode.
        if (modifyEmailTypeDialog == null) {
            modifyEmailTypeDialog = new AuthModifyEmailTypeDialog(this, new AuthModifyEmailTypeDialog.OnSelectPhotoTypeListener() {
                @Override
                public void onEmailSelected() {
                    ARouter.getInstance().build("/mie/AccountAuthCodeActivity")
                            .withString("EXTRA_PHONE_NUMBER", UserData.getUserInfo().email)
                            .withString("EXTRA_ACCOUNT_AUTH_TYPE", "2")
                            .withString("EXTRA_AUTH_TYPE", "2")
                            .navigation();
                }

                @Override
                public void onPhoneSelected() {
                    ARouter.getInstance().build("/mie/AccountAuthCodeActivity")
                            .withString("EXTRA_PHONE_NUMBER", UserData.getUserInfo().phone)
                            .withString("EXTRA_ACCOUNT_AUTH_TYPE", "2")
                            .withString("EXTRA_AUTH_TYPE", "1")
                            .navigation();
                }
            });
            modifyEmailTypeDialog.show();
        } else {
            modifyEmailTypeDialog.show();
        }
    }

    @Override
    protected void initData() {
        new AccountSecurityPresenter(this);
        // Shows the stored global account as the phone text at start; setPhoneText can replace it
        // later.
        tvPhone.setText(PhoneUtil.formatPhone(MMKVUtil.getGlobalAccount()));
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        // clearLogin finishes this activity right after subscribing, so on that path isFinishing
        // is true and the logout request is left to complete.
        if (disposable != null && !disposable.isDisposed() && !isFinishing()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected boolean registerEventBus() {
        // Returning true subscribes this activity to EventBus, which delivers RefreshUserInfoEvent
        // to the handler below.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserInfoEvent(RefreshUserInfoEvent event) {
        this.presenter.refreshUserInfo();
    }

    @OnClick({R2.id.ll_phone, R2.id.ll_modify_password, R2.id.ll_logined_devices, R2.id.ll_email, R2.id.ll_device, R2.id.ll_account_cancellation, R2.id.tvLogout, R2.id.flNavBack})
    public void onViewClicked(View view) {
        int id = view.getId();
        if(id == R.id.ll_modify_password) {
            ARouter.getInstance().build("/mie/ModifyPasswordActivity").navigation();
        }else if(id == R.id.ll_logined_devices) {
            // Passes the current host and token, plus the stored device code, account and account
            // password, to the React Native TerminalManagement page, with isLogin fixed to true.
            WritableNativeMap map = new WritableNativeMap();
            map.putString("host", HttpCache.getInstance().getHost());
            map.putString("accessToken", HttpCache.getInstance().getToken());
            map.putBoolean("isLogin", true);
            map.putString("deviceCode", MMKVUtil.getDeviceCode());
            map.putString("phone", MMKVUtil.getGlobalAccount());
            map.putString("password", MMKVUtil.getGlobalAccountPassword());
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                    .navigateToRn("SaaS_IoT_RemoteControl", "TerminalManagement", map);
        }else if(id == R.id.ll_phone) {
            // the phone item has no click action
        }else if(id == R.id.ll_email) {
            // 2 is passed as the type argument; what happens next is up to the presenter.
            presenter.checkAuthType(2);
        }else if (id == R.id.ll_device) {
            ARouter.getInstance().build("/mie/DevicesManagerActivity").navigation();
        }else if(id == R.id.ll_account_cancellation) {
            ARouter.getInstance().build("/mie/AccountCancellationActivity").navigation();
        }else if (id == R.id.tvLogout) {
            confirmLogout();
        }else if (id == R.id.flNavBack) {
            // The nav back button behaves like the system back key.
            onBackPressed();
        }
    }

    @Override
    public void navigateToModifyEmail() {
        ARouter.getInstance().build("/mie/ModifyEmailActivity")
                .navigation();

    }

    @Override
    public void navigateToModifyPhone() {
        ARouter.getInstance().build("/mie/ModifyPhoneActivity")
                .navigation();
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_account_security;
    }

    @Override
    public void setPresenter(AccountSecurityContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
