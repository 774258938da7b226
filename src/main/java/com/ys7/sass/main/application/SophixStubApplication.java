/*
 * Application entry point that starts everything in a fixed order. attachBaseContext prepares
 * MMKV, MultiDex and the hooks. onCreate forces day mode, initialises the shared SDKs and local
 * info, starts a WebSocket keep-alive foreground service and reports a startup event. initSdks
 * registers three sets of lifecycle callbacks (a per-activity hook pass, the ActivityStackManager
 * kept in a static field, and ActivityLifecycleListener), reads the debug flag and stored
 * switches, and sets up the DevOps tool with its debug plugins. As IActivityStack it reports
 * foreground state as the log switch and can finish all activities.
 */
package com.ys7.sass.main.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.tencent.mmkv.MMKV;
import com.ys7.saas.common.core.application.ActivityLifecycleListener;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.dclog.v2.DcSystemEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.SweepingRobotNavigator;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.core.util.LocalInfo;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.core.websocket.WebSocketKeepAliveForegroundService;
import com.ys7.saas.common.http.HttpModule;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.util.FloatHttpLogManager;
import com.ys7.saas.custom.CustomUtil;
import com.ys7.saas.iot_program.ezrn.RnBundleActivity;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.ui.SwitchPlatformToolActivity;
import com.ys7.sass.main.privacy.HookHelper;
import com.ys7.sass.main.privacy.HookPackageManager;
import com.ys7.sass.main.privacy.HookUtils;
import com.ys7.sass.main.util.SdkUtil;
import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.DevOpsConfig;
import com.ys7.sdk.devops.SwitchActivity;
import com.ys7.sdk.devops.log.runtime.MethodMonitorManager;
import com.ys7.sdk.devops.plugin.Plugin;
import com.ys7.sdk.devops.plugin.inside.SwitchPlugin;
import com.ys7.sdk.devops.util.xlog.LogFileUtil;

import java.io.File;

public class SophixStubApplication extends Application implements IActivityStack {

    public static ActivityStackManager activityStackManager;

    public static SophixStubApplication instance;

    private static final String TAG = SophixStubApplication.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MMKV is initialised before MultiDex and the hooks run; any exception is ignored here,
        // and initSdks calls MMKV.initialize again later.
        try {
            MMKV.initialize(base);
        } catch (Exception ignore) {

        }
        // MultiDex.install needs the base context that super.attachBaseContext sets, so it must
        // stay after that call.
        MultiDex.install(this);
        HookPackageManager.hook();
        HookUtils.hook(this);
    }
    @Override
    public void onCreate() {
        //固定使用日间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Night mode is fixed before super.onCreate, and the static instance is set before
        // initSdks runs.
        super.onCreate();
        instance = this;
        initSdks();
        LocalInfo.init(this);
        // 启动 WebSocket 常驻前台服务
        startWebSocketKeepAlive();
        // 上报启动事件
        RemoteControlEvent.sendStartupEvent();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory warnings are reported as a delayed memory-warning event.
        DcSystemEvent.appMemoryWarningEvent().obtainEventDelayed();
    }

    /**
     * Registers a debug switch for the custom host and builds the DevOps config; the floating
     * button and method monitoring follow the debug flag, while logging and crash capture are
     * enabled in every build.
     */
    private void setupDevOps(boolean debug) {
        SwitchActivity.SwitchInfo.SwitchInfoItem switchInfoItem = new SwitchActivity.SwitchInfo.SwitchInfoItem() {

            @Override
            public boolean isChecked() {
                return MMKVUtil.getMmkv().getBoolean("EzOpenSdk_saas_host_enable", false);
            }

            @Override
            public void onCheckedChanged(boolean checked) {
                // The switch flips the stored value instead of writing checked, and also updates
                // CustomUtil.sCustomFlag in memory; the toast tells the user the change applies
                // after a restart.
                boolean preValue = MMKVUtil.getMmkv().getBoolean("EzOpenSdk_saas_host_enable", false);
                MMKVUtil.getMmkv().edit().putBoolean("EzOpenSdk_saas_host_enable", !preValue).apply();
                CustomUtil.sCustomFlag = !preValue;
                if (CustomUtil.sCustomFlag) {
                    ToastUtils.toast("EzOpenSdk已开启智居host：" + HttpCache.getInstance().getHost() + "\r\n重启app后生效");
                } else {
                    ToastUtils.toast("EzOpenSdk已关闭智居host\r\n重启app后生效");
                }
            }

            @Override
            public String name() {
                return "EzOpenSdk 替换成智居host";
            }
        };

        SwitchPlugin.addSwitchItem(switchInfoItem);

        DevOpsConfig config = new DevOpsConfig.Builder()
                .setAppKey("YOUR_DEVOPS_APP_KEY")
                .setDebug(debug)
                .setLogEnabled(true)
                .setExcludedClasses(new Class[0])
                .setCrashEnabled(true)
                .setStrictMode(false)
                .setShowFloatingButton(debug)
                .addPlugins(new Plugin[]{new Plugin() {
                    @Override
                    public void onClick(Application application) {
                        Intent intent = new Intent(application, SwitchPlatformToolActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        application.startActivity(intent);
                    }

                    @Override
                    public String name() {
                        return "环境切换";
                    }
                }})
                .addPlugins(new Plugin[]{new Plugin() {

                    // Volatile because onClick reads and sets it while the upload thread clears
                    // it; a tap during an upload only shows a toast.
                    volatile boolean uploading = false;

                    @Override
                    public void onClick(Application application) {
                        if (uploading) {
                            ToastUtils.toast("正在上传，稍后再试!");
                            return;
                        }
                        uploading = true;
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The flag is cleared in finally, so a failed upload still allows
                                // another try; if uploadLogs throws, no completion toast is
                                // posted. The toast goes through the main looper because this runs
                                // on a worker thread.
                                try {
                                    LogFileUtil.uploadLogs(SPUtil.getString("LoginPresenter.KEY_ACCOUNT", ""), "mxyczsandroid");
                                } finally {
                                    uploading = false;
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.toast("上传完成!");
                                    }
                                });
                            }
                        }.start();
                    }

                    @Override
                    public String name() {
                        return "上传日志";
                    }
                }})
                .addPlugins(new Plugin[]{new Plugin() {

                    @Override
                    public void onClick(Application application) {
                        // Opens the house-looking page for the fixed id in the plugin's name,
                        // through the service found at this router path.
                        ARouterServiceProvider.provide(SweepingRobotNavigator.SweepingRobotService.class, "/sweepingRobot/SweepingRobotService").navigateToHouseLookingPage("L21752490");
                    }

                    @Override
                    public String name() {
                        return "L21752490预览";
                    }
                }})
                .addPlugins(new Plugin[]{new Plugin() {
                    @Override
                    public void onClick(Application application) {
                        Activity currentActivity = LifecycleList.getCurrentActivity();
                        Intent intent = new Intent(currentActivity, RnBundleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        currentActivity.startActivity(intent);
                    }

                    @Override
                    public String name() {
                        return "RN包信息查看";
                    }
                }})
                .addFileDirs(new File[]{getFilesDir()})
                .build();

        DevOps.setConfig(config);
        DevOps.init(this);
        MethodMonitorManager.getInstance().setEnabled(debug);
    }

    private void initSdks() {

        // Registered first, so each activity is passed to HookUtils.hook and its LocationManager
        // to HookHelper before the callbacks registered below receive onActivityCreated.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                HookUtils.hook(activity);
                LocationManager systemService = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                HookHelper.hookLocationManager(systemService);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }

        });

        // The returned instance backs the static field that finishAllActivities uses.
        activityStackManager = ActivityStackManager.register(this);

        LibToolsSDK.getInstance().init(this);

        SPUtil.init(this);

        // Second MMKV.initialize, so the MMKVUtil calls below have storage even if the attempt in
        // attachBaseContext failed.
        MMKV.initialize(this);

        MMKVUtil.setSaasLid(AppUtil.getUUID());

        FloatHttpLogManager.init(this);

        // Read through SPUtil, so SPUtil.init must come first; this flag drives DevOps, the host
        // toast and LibToolsSDK debug mode.
        boolean debug = SPUtil.getBoolean("KEY_DEBUG", false);

        YsCoreSDK.getInstance().init(this);

        setupDevOps(debug);

        // Read from the same MMKV key that the DevOps switch writes, so a change made there is
        // also picked up on the next start.
        CustomUtil.sCustomFlag = MMKVUtil.getMmkv().getBoolean("EzOpenSdk_saas_host_enable", false);

        if (CustomUtil.sCustomFlag && debug) {
            ToastUtils.toast("EzOpenSdk已开启智居host：" + HttpCache.getInstance().getHost());
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleListener());

        LibToolsSDK.getInstance().setDebug(debug);

        // 自定义还是默认
        CustomUtil.sCustomMode = MMKVUtil.isDisabledByDefault();

        // Each isTrust call reads MMKV again rather than a value cached at startup.
        HttpModule.setup(new HttpModule.HttpModuleInterface() {
            @Override
            public boolean isTrust() {
                return MMKVUtil.isEzOpenSdkTrust();
            }
        });

        // Further SDK setup waits until the privacy notice has been shown, and login-dependent
        // setup until a stored login exists; on a fresh install neither runs here.
        if (MMKVUtil.isAlreadyShowPrivacy()) {
            SdkUtil.setup((Application)this);
        }
        if (MMKVUtil.isAlreadyLogin()) {
            SdkUtil.initAfterLogin((Application)this);
        }
    }

    @Override
    public boolean isLogEnabled() {
        return MMKVUtil.isRunOnForeground();
    }

    /**
     * Delegates to the static manager set in initSdks.
     */
    @Override
    public void finishAllActivities() {
        SophixStubApplication.activityStackManager.finishAllActivities();
    }

    /**
     * 启动 WebSocket 常驻前台服务，在 {@link #onCreate()} 中调用。
     */
    private void startWebSocketKeepAlive() {
        // Any Throwable from starting the foreground service is caught and logged, so it cannot
        // abort onCreate before the startup event is sent.
        try {
            WebSocketKeepAliveForegroundService.start(this, "application_onCreate");
            com.ys7.saas.tools.LogUtils.info(TAG, "[WS-FGS] start from application_onCreate");
        } catch (Throwable e) {
            com.ys7.saas.tools.LogUtils.error(TAG, "startWebSocketKeepAliveService error", e);
        }
    }
}
