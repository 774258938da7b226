/*
 * Sets up the app's SDKs for each process and phase. setup runs in every process: it sets debug
 * mode, ARouter, the log directory and Umeng pre-init, then branches on process name. The main
 * process gets core setup, hybrid init, the input method service and the IoTProgram component;
 * processes ending in web get sub-process init. initAfterLogin adds crash handling, full Umeng
 * init and DC logging once a login is stored. startPushService starts push off the calling thread;
 * it and setup look up services through ARouterServiceProvider, whose ARouter is set up in setup.
 */
package com.ys7.sass.main.util;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.umeng.commonsdk.UMConfigure;
import com.ys7.saas.common.RemoteInputMethodService;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.v2.DcSystemEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.PushNavigator;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.core.util.CrashHandler;
import com.ys7.saas.common.core.util.DCLogUtil;
import com.ys7.saas.common.core.util.FileUtil;
import com.ys7.saas.hybird.YsHybridApplication;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.sdk.devops.log.YLog;

/**
 * Description: 各种sdk初始化,注册
 */

public class SdkUtil {

    String logTag = "SdkUtil";

    /**
     * Set to true only by initAfterLogin when a stored login exists; nothing in this class resets
     * it.
     */
    public static boolean loginInitialized = false;// 是否初始化过进入SDK的的方法
    /**
     * True once setup takes the main-process branch, which includes the case where the process
     * name came back null.
     */
    public static boolean isMainProcess = false;// 是否主进程

    /**
     * 启动推送服务
     */
    public static void startPushService() {

        // Push SDK init and push registration run on a new thread in that order; if init throws,
        // registration is skipped and the exception is logged.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 初始化推送
                    ARouterServiceProvider.provide(PushNavigator.PushModuleService.class, "/push/service").initEzPushSdk(YsCoreSDK.getInstance().getContext());
                    // 推送注册
                    ARouterServiceProvider.provide(PushNavigator.PushModuleService.class, "/push/service").pushRegister();
                } catch (Exception e) {
                    YLog.e("SdkUtil", "loginAfterSetup", e);
                }
            }
        }.start();
    }

    /**
     * 登录后Application才开始时初始化
     * @param application
     */
    public static void initAfterLogin(Application application) {


        // Does nothing unless a login is stored, so a call before login leaves loginInitialized
        // false and skips every step below.
        if (MMKVUtil.isAlreadyLogin()) {
            String currentProcess = application.getPackageName();
            String processName = AppUtil.getCurrentProcessName(application);
            Log.e("SdkUtil", ("loginAfterSetup------------- "));
            loginInitialized = true;
            //初始化crash日志文件
            CrashHandler.getInstance().init(application);
            // 初始化友盟
            initUmeng(application);
            // 初始化DCLog组件
            DCLogUtil.init(application);
            // 上报进程启动事件
            if ("com.ys7.remote.control".equals(processName)) {
                // The startup event is reported only from the process named
                // com.ys7.remote.control; a reporting exception is printed and does not stop
                // initialization.
                try {
                    DcSystemEvent.startupEvent().obtainEvent(); // 上报进程启动事件
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拒绝隐私指令
     * @param application
     */
    public static void denyPrivacyPolicy(Application application) {
        //禁止友盟统计
        UMConfigure.submitPolicyGrantResult(application, false);
    }

    public static void setup(Application application) {

        LogUtils.e("SdkUtil", ("setup------------- "));
        String currentProcess = application.getPackageName();
        String processName = AppUtil.getCurrentProcessName(application);
        // Debug mode comes from the KEY_DEBUG preference and is false when the key is absent.
        boolean isDebug = SPUtil.getBoolean("KEY_DEBUG", false);
        YsCoreSDK.getInstance().setDebug(isDebug);
        // 初始化ARouter
        YsCoreSDK.getInstance().setupARouter(application);
        //配置日志存储位置
        LogUtils.setLogDir(FileUtil.getLogDir());
        // Pre-init runs in every process before any login check and submits the stored consent;
        // the full UMConfigure.init happens later in initUmeng.
        preInitUmeng(application);

        // A name that differs from the package marks a secondary process: a process named after
        // the package plus ":web" ends with web and gets sub-process init, while other secondary
        // processes get only the common steps above.
        if (null != processName && !processName.equals(currentProcess)) {
            if (processName.endsWith("web")) {
                YsCoreSDK.getInstance().setDebug(isDebug);
                YsCoreSDK.getInstance().initSubProc(application);
                //WebView单独进程处理service依赖
                YsHybridApplication.init();
            }
        } else {

            isMainProcess = true;
            YsCoreSDK.getInstance().setUp();
            YsHybridApplication.init();

            AccountManager.setLoginCallback(new AccountManager.LoginCallback() {
                @Override
                public void onResult(long uid, String s) {
                }
            });
        }
        // Unlike the branch above, a null process name fails this check, so the input method
        // service and IoTProgram setup run only when the name exactly equals the package name.
        if (application.getPackageName().equals(processName)) {
            try {
                //启动输入法服务
                application.startService(new Intent(application, RemoteInputMethodService.class));
            } catch (Exception e) {
                // A failure to start the input method service is logged and does not stop
                // IoTProgram initialization below.
                LogUtils.e("启动输入法服务异常：" + e.getMessage());
            }

            // 初始化IoTProgram组件
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                    .initIoTProgram(application, new EZEibNavigator());
            // Preload runs after initIoTProgram has received the application and the
            // EZEibNavigator.
            ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn").preload(application);
        }
    }

    /***
     * 初始化友盟
     */
    private static void initUmeng(Application application) {

        // Returns early when the key is empty; otherwise stored consent is submitted first, and
        // UMConfigure.init runs on a new thread only when the user agreed.
        String anal = "YOUR_UMENG_APP_KEY";
        if (TextUtils.isEmpty(anal)) {
            return;
        }
        boolean isAgree = MMKVUtil.getAgreeSuggests();
        UMConfigure.submitPolicyGrantResult(application, isAgree);
        if (isAgree) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    UMConfigure.init(application, anal, "", UMConfigure.DEVICE_TYPE_PHONE, "");
                }
            }.start();

        }
    }

    private static void preInitUmeng(Application application) {
        String anal = "YOUR_UMENG_APP_KEY";
        if (TextUtils.isEmpty(anal)) {
            return;
        }
        UMConfigure.preInit(application, anal, "main");
        UMConfigure.submitPolicyGrantResult(application, MMKVUtil.getAgreeSuggests());
    }


    /**
     * IoTProgram pages use this navigator: a web URL opens in /hybrid/YsWebActivity, and a
     * main-page request routes to /mclient/MainTabActivity. navigateTo always returns true,
     * reporting every URL as handled.
     */
    static class EZEibNavigator implements IoTProgramNavigator.RNNavigator {
        // Web看板跳转
        @Override
        public boolean navigateTo(String url) {
            ARouter.getInstance().build("/hybrid/YsWebActivity").withString("URL", url).navigation();
            return true;
        }

        // 跳转到主页
        @Override
        public void navigateToMainPage() {
            ARouter.getInstance().build("/mclient/MainTabActivity").navigation();
        }
    }
}
