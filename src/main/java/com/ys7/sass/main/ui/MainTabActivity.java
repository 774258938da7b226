/*
 * Hosts the logged-in tab screen: initView binds the views and builds three tabs in TabGroupView,
 * whose selection listener sends every tab change to switchFragment. initData then creates the
 * presenter. Only if that did not finish the screen does it check the version, connect the
 * WebSocket in the non-PDA flavor, attach a RemoteControlledHost and handle the launch intent.
 * onNewIntent sends later intents through the same handleIntent. EventBus delivers update progress
 * and install-permission requests on the main thread, and onActivityResult offers each result to
 * the host, then the install request code, then the mine fragment.
 */
package com.ys7.sass.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.videogo.ezhybridnativesdk.EZReactFragment;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.event.RequestInstallPermissionEvent;
import com.ys7.saas.common.core.event.UploadAppEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.app.LoginRecord;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.contract.MainTabContract;
import com.ys7.sass.main.ui.fragment.CarMineFragment;
import com.ys7.sass.main.ui.presenter.MainTabPresenter;
import com.ys7.sass.main.ui.widget.TabGroupView;
import com.ys7.sass.main.util.InstallUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The logged-in home: React Native home and device pages and the native mine tab in a bottom tab
 * bar. It checks for a new version on start, shows the update download's progress, installs a
 * downloaded package when opened with the "install" extra, and hands a remote-control request
 * from a notification (extras "startTime" and "requestData") to WebSocketManager. It hosts the
 * controlled side's screen-capture consent and notice float view (RemoteControlledHost).
 */
@Route(path = "/mclient/MainTabActivity")
public class MainTabActivity extends YsBaseActivity implements MainTabContract.View,
        DefaultHardwareBackBtnHandler {

    private static final String TAG = "MainTabActivity";

    /**
     * The view fields are read right after the binding made at the start of initView, so they must
     * not be touched before it.
     */
    FrameLayout flContainer;
    TabGroupView tabGroupView;
    CardView cvBottom;
    Button btn_test;
    Button btn_control;

    /**
     * Filled by setPresenter rather than by assignment here; onUploadAppEvent checks it for null,
     * while initData and handleIntent use it directly.
     */
    MainTabContract.Presenter presenter;
    /**
     * The three tab fragments are made once in initTabs; switchFragment compares against them by
     * identity to pick the current tab name.
     */
    EZReactFragment homeFragment;
    EZReactFragment deviceFragment;
    CarMineFragment mineFragment;
    /**
     * The fragment last shown; null until the first switch, so the first transaction hides
     * nothing.
     */
    private Fragment currentFragment;
    /**
     * Built on the first permission event and only re-shown afterwards.
     */
    private EZDialog installPermissionDialog;
    /**
     * Stays null when the presenter finished the screen in initData, which is why onDestroy and
     * onActivityResult check it.
     */
    private RemoteControlledHost remoteControlledHost;

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initView() {
        // Must run first: the buttons and tabGroupView used below come from this binding.
        new MainTabActivity_ViewBinding(this);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();
        // The two buttons are development entries and stay hidden.
        btn_test.setVisibility(View.GONE);
        btn_control.setVisibility(View.GONE);
        // Cleared here; the select at the end of initTabs fires switchFragment, which sets the
        // home tab's name right away.
        AppUtil.setCurrentTabName("");
        initTabs();
    }

    @Override
    protected void initData() {
        // The presenter sends a logged-out user to login and finishes this screen.
        new MainTabPresenter(this);
        // Returning here skips the version check, the WebSocket, the host and the intent, and
        // leaves remoteControlledHost null.
        if (isFinishing()) {
            return;
        }
        presenter.checkVersion();
        // The normal flavor has no allow switch (the PDA's RemoteControlledActivity has): logged
        // in, the device registers on the server (again after a logout) and takes requests.
        if (!AppUtil.isPdaFlavor()) {
            RemoteControlledManager.getInstance().registered = true;
            WebSocketManager.getInstance().startConnect();
        }
        // attach registers the host on EventBus and as a RemoteControlledManager listener; the
        // detach in onDestroy undoes both, so the two calls must stay paired.
        remoteControlledHost = new RemoteControlledHost(this);
        remoteControlledHost.attach();
        // Handled last, once the presenter exists, because a login-record extra is passed to it.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        if (remoteControlledHost != null) {
            remoteControlledHost.detach();
        }
        super.onDestroy();
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns the newest intent; its requestData extra is removed once
        // handled.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // From the "download complete" notification of DownloadApkService.
        if (intent.getBooleanExtra("install", false)) {
            // Nothing is installed when no path was saved, e.g. "install" set but "apk_path"
            // empty.
            String apkPath = SPUtil.getString("apk_path", "");
            if (!TextUtils.isEmpty(apkPath)) {
                // Context and path are set on the shared InstallUtil before install, which uses
                // them.
                InstallUtil.getInstance().setContext(this);
                InstallUtil.getInstance().setApkPath(apkPath);
                InstallUtil.getInstance().install();
            }
        }
        LoginRecord loginRecord = intent.getParcelableExtra("EXTRA_LOGIN_RECORD");
        if (loginRecord != null) {
            presenter.handleLoginRecord(loginRecord);
        }
        // From WebSocketManager's notification of a remote-control request.
        String requestData = intent.getStringExtra("requestData");
        if (!TextUtils.isEmpty(requestData)) {
            LogUtils.debug(TAG, "notification request, startTime: " + intent.getLongExtra("startTime", 0));
            WebSocketRemoteControlReqNoAuthAction action = JSONUtil.fromJsonToClass(requestData,
                    WebSocketRemoteControlReqNoAuthAction.class);
            WebSocketManager.getInstance().clickNotificationToRemoteControl(action);
            // Removing the extra keeps a later pass over this same Intent object from starting the
            // request again.
            intent.removeExtra("requestData");
        }
    }

    private void initTabs() {
        // The host, token, device code and password are read once here, so later changes to them
        // do not reach the already-built pages.
        Bundle homeBundle = new Bundle();
        homeBundle.putString("host", HttpCache.getInstance().getHost());
        homeBundle.putString("accessToken", HttpCache.getInstance().getToken());
        homeBundle.putString("biz", "SaaS_IoT_RemoteControl");
        homeBundle.putString("entry", "Main");
        homeBundle.putString("deviceCode", MMKVUtil.getDeviceCode());
        homeBundle.putString("deviceIdentifier", "");
        homeBundle.putBoolean("isLogin", true);
        homeFragment = EZReactFragment.newInstance(homeBundle);

        Bundle deviceBundle = new Bundle();
        deviceBundle.putString("host", HttpCache.getInstance().getHost());
        deviceBundle.putString("accessToken", HttpCache.getInstance().getToken());
        deviceBundle.putString("biz", "SaaS_IoT_RemoteControl");
        // Same keys as the home bundle except the entry, plus safePassword.
        deviceBundle.putString("entry", "DeviceLists");
        deviceBundle.putString("deviceCode", MMKVUtil.getDeviceCode());
        deviceBundle.putString("deviceIdentifier", "");
        deviceBundle.putBoolean("isLogin", true);
        deviceBundle.putString("safePassword", MMKVUtil.getDeviceSafePwd());
        deviceFragment = EZReactFragment.newInstance(deviceBundle);

        mineFragment = new CarMineFragment();

        // The boolean marks the two React Native pages; the mine tab is native. All three tags are
        // empty.
        tabGroupView.addTab(getString(R.string.app_tab_name_home), R.drawable.home_selected,
                R.drawable.home_normal, true, homeFragment, "");
        tabGroupView.addTab(getString(R.string.app_tab_name_device), R.drawable.device_selected,
                R.drawable.device_normal, true, deviceFragment, "");
        tabGroupView.addTab(getString(R.string.app_tab_name_mine), R.drawable.mine_selected,
                R.drawable.mine_normal, false, mineFragment, "");
        // Set before select below, so the initial selection already reaches switchFragment.
        tabGroupView.setOnItemSelectedListener(new TabGroupView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Fragment fragment) {
                switchFragment(fragment);
            }
        });
        tabGroupView.setup();
        // With notify true this calls switchFragment, which adds the home fragment to flContainer
        // and names the tab.
        tabGroupView.select(homeFragment, true);
    }

    /**
     * Fragments are hidden and shown, not replaced, so each keeps its state.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // The first visit adds the fragment to flContainer; later visits only show it again.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.flContainer, targetFragment);
        }
        // Does not throw when the state is already saved, but such a change can be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();
        currentFragment = targetFragment;
        // Anything that is neither the home nor the device fragment counts as the mine tab.
        if (currentFragment == homeFragment) {
            AppUtil.setCurrentTabName(AppUtil.HomeTabName);
        } else if (currentFragment == deviceFragment) {
            AppUtil.setCurrentTabName(AppUtil.DeviceTabName);
        } else {
            AppUtil.setCurrentTabName(AppUtil.MineTabName);
        }
    }

    /**
     * Progress of the update started from the presenter's dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadAppEvent(UploadAppEvent event) {
        if (presenter != null) {
            presenter.setDownloadProgress(event.progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestInstallPermission(RequestInstallPermissionEvent event) {
        // An event arriving while another activity is in front is ignored here.
        if (LifecycleList.getCurrentActivity() != this) {
            return;
        }
        // The message comes from the first event's title only; a later event with a different
        // title re-shows the same dialog.
        if (installPermissionDialog == null) {
            installPermissionDialog = new EZDialog.Builder(this)
                    .setMessage(event.title)
                    .setPositiveButton(getString(R.string.ys_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this package's unknown-sources setting; its answer returns to
                            // onActivityResult under REQUEST_CODE_INSTALL.
                            Uri packageUri = Uri.parse("package:" + getPackageName());
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                            startActivityForResult(intent, InstallUtil.REQUEST_CODE_INSTALL);
                        }
                    })
                    .show();
        } else if (!installPermissionDialog.isShowing()) {
            installPermissionDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen-capture consent of a being-controlled start.
        if (remoteControlledHost != null && remoteControlledHost.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == InstallUtil.REQUEST_CODE_INSTALL) {
            // With the permission granted the stored package is installed; otherwise only a toast
            // is shown.
            if (resultCode == RESULT_OK) {
                InstallUtil.getInstance().installApk();
            } else {
                showToast("未打开'安装未知来源'开关,无法安装,请打开后重试");
            }
            return;
        }
        // The mine tab starts the camera, the gallery and the crop with this activity.
        if (mineFragment != null) {
            // Any result neither the host nor the install check took goes to the mine fragment.
            mineFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setPresenter(MainTabContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void refreshView() {
        // Rebuilds the item views; the selected tab keeps its selected look because setup compares
        // each tab with it.
        tabGroupView.setup();
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showWaitingDialog();
        } else {
            dismissWaitingDialog();
        }
    }

    @Override
    public MainTabActivity getContext() {
        return this;
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when its page does not handle back; it only logs, so the
        // activity is not finished.
        LogUtils.log("invokeDefaultOnBackPressed");
    }
}
