/*
 * Static entry point for the debug/ops toolkit. setConfig must be called before init, because init
 * reads the stored DevOpsConfig directly, as does setLogFilters. init records the Application,
 * tracks the current Activity through lifecycle callbacks, and starts crash logging, user-action
 * logging, xlog and plugins. Debug configs also get the shortcut, floating windows, launcher icon
 * sync, recording and the log service. The remaining methods are thin facades over file viewers,
 * the panel activity and the floating-window managers, and they use the Application captured by
 * init.
 */
package com.ys7.sdk.devops;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.sdk.devops.files.browser.DbViewActivity;
import com.ys7.sdk.devops.floating.LogFloatingManager;
import com.ys7.sdk.devops.floating.MdpFloatingManager;
import com.ys7.sdk.devops.floating.MdpLifecycle;
import com.ys7.sdk.devops.floating.WeakNetworkFloatingManager;
import com.ys7.sdk.devops.log.YLog;
import com.ys7.sdk.devops.log.data.FilePreference;
import com.ys7.sdk.devops.log.data.LogDataManager;
import com.ys7.sdk.devops.log.display.detail.LogDetailActivity;
import com.ys7.sdk.devops.log.event.UserActionEventManager;
import com.ys7.sdk.devops.log.exception.CrashLogManager;
import com.ys7.sdk.devops.plugin.PluginManager;
import com.ys7.sdk.devops.util.MdpIconLauncherUtil;
import com.ys7.sdk.devops.util.ProcessUtil;
import com.ys7.sdk.devops.util.TipsDialog;
import com.ys7.sdk.devops.util.xlog.LogFileUtil;

import java.io.File;
import java.util.List;

/**
 * DevOps 工具入口类
 */
public class DevOps {
        /**
         * Assigned in init from the context's application context; until then getContext returns
         * null and openPanelActivity cannot start its activity.
         */
        private static Application application;

        /**
         * Holds the most recently created or resumed activity, and is null before any activity or
         * after that activity is destroyed.
         */
        @Nullable
        private static Activity currentActivity;

        /**
         * Supplied only through setConfig; init, getConfig and setLogFilters all read it, so
         * setConfig must come first.
         */
        private static DevOpsConfig config;

        /**
         * 初始化 DevOps 工具
         *
         * @param context context
         */
        public static void init(Context context) {
                // 记录Application
                DevOps.application = (Application) context.getApplicationContext();
                // 添加Activity生命周期监听，获取当前Activity
                DevOps.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                                // Assigned here as well as on resume, so an activity counts as
                                // current from creation even before it reaches the resumed state.
                                currentActivity = activity;
                        }

                        @Override
                        public void onActivityStarted(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(@NonNull Activity activity) {
                                currentActivity = activity;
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
                                // Cleared only if the destroyed activity is still current. For
                                // example, A resumes, then B is created and resumes, then B
                                // finishes: A resumes first, so current becomes A, and when B is
                                // destroyed current stays A.
                                if (currentActivity == activity) {
                                        currentActivity = null;
                                }
                        }
                });

                // 崩溃日志
                if (config.isCrashLogEnabled()) {
                        // Crash log capture is turned on only when the config enables it.
                        CrashLogManager.init();
                }

                // 用户操作日志
                UserActionEventManager.init(context);

                // 初始化 xlog
                String logRootPath = TextUtils.isEmpty(getConfig().getLogRootPath()) ?
                        context.getExternalFilesDir("xlog").getPath() + (getConfig().isDebug() ? "/debug" : "/release") : config.getLogRootPath();
                // An empty configured root falls back to the app's external xlog folder plus
                // /debug or /release, such as files/xlog/release for a non-debug config. Debug
                // configs pass an empty public key to YLog, while others pass config.getPubKey().
                YLog.init(context, config.isDebug(), config.isDebug() ? "" : config.getPubKey(), config.getLogLevel(), logRootPath, config.getNamePrefix(), config.getCacheDays());

                // 初始化插件管理器
                PluginManager.init(application);

                // Everything in this block runs only for a debug config.
                if (config.isDebug()) {
                        // 创建桌面快捷方式
                        DevShortcutManager.createShortcut(context);
                        // 初始化悬浮框
                        initFloatingWindows();
                        // 同步桌面图标的启用状态
                        syncLauncherIcon();
                        // 如果是 Debug 版本则启动录制
                        YLog.startRecord(context);
                        // 主进程中接收需要放入文件中的日志数据
                        if (config.isLogServiceEnabled() && ProcessUtil.getProcessName(context).equals("main")) {
                                // File-bound log data is collected only in the process that
                                // ProcessUtil names main, and only when the config enables the log
                                // service.
                                LogDataManager.start();
                        }
                }
        }

        public static void showLogFileDialog(Activity activity) {
                // Both appenders are flushed before the directory is listed so that buffered log
                // data reaches the files shown in the dialog.
                YLog.getXlog().appenderFlush(0L, true);
                YLog.getXlog().appenderFlush(0L, false);
                File dir = new File(YLog.getLogDir());
                String[] items = dir.list();
                // The dialog lists bare file names; a tap rebuilds the full path from the log
                // directory and opens it in the xlog viewer.
                new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
                        String item = items[which];
                        LogDetailActivity.openXlog(new File(YLog.getLogDir() + "/" + item));
                }).show();
        }

        /**
         * 获取当前上下文
         */
        public static Context getContext() {
                return application;
        }

        /**
         * 获取正在显示的 Activity
         */
        @Nullable
        public static Activity getCurrentActivity() {
                return currentActivity;
        }

        /**
         * 打开默认目录文件管理器
         */
        public static void openDefaultFileExplorer(Context context) {
                // Passes a null directory and filter with hidden files shown, leaving the starting
                // folder and filtering to FileExplorerActivity.
                openFileExplorer(context, null, null, true);
        }


        /**
         * 打开文件管理器
         */
        public static void openFileExplorer(Context context, File dir, String regexFileFilter, boolean showHidden) {
                FileExplorerActivity.start(context, dir, regexFileFilter, showHidden);
        }

        /**
         * 打开 Activity 启动面板
         */
        public static void openPanelActivity() {
                Intent mIntent = new Intent(application, DevOpsPanelActivity.class);
                // Starting an activity from the Application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(mIntent);
        }

        public static void openLogDetail(String text) {
                LogDetailActivity.openText(text);
        }

        public static void openFile(File file) {
                // Dispatch uses the lower-cased name, so APP.DB and app.db both open in the
                // database viewer. A file with none of these extensions opens as MMKV data when
                // its parent folder is named mmkv, otherwise as a plain file.
                String lowCase = file.getName().toLowerCase();
                if (lowCase.endsWith(".xlog")) {
                        LogDetailActivity.openXlog(file);
                } else if (lowCase.endsWith(".db")) {
                        DbViewActivity.openDb(getContext(), file);
                } else if (lowCase.endsWith(".realm")) {
                        DbViewActivity.openRealm(getContext(), file);
                } else {
                        if (file.getParentFile().getName().equals("mmkv")) {
                                LogDetailActivity.openMmkv(file);
                        } else {
                                LogDetailActivity.openPlainFile(file);
                        }
                }

        }


        /**
         * 初始化悬浮框
         * 仅 Debug 版本初始化悬浮框
         */
        static void initFloatingWindows() {
                // 为 Activity 加入生命周期监听，用户获取当前 Activity
                MdpLifecycle.getInstance().init(application);
                // 初始化 MDP 入口悬浮框
                MdpFloatingManager.getInstance().init(application);
                // 初始化日志显示悬浮框
                LogFloatingManager.getInstance().init(application);
                // 初始化调试模式弱网工具悬浮框
                WeakNetworkFloatingManager.getInstance().init(application);
        }

        /**
         * 同步桌面图标的启用状态
         */
        static void syncLauncherIcon() {
                // The icon is enabled only when it is currently disabled, while disabling is
                // applied without checking the current state.
                if (FilePreference.getInstance().isLauncherIconEnabled()) {
                        if (!MdpIconLauncherUtil.isEnabled()) {
                                MdpIconLauncherUtil.enable();
                        }
                } else {
                        MdpIconLauncherUtil.disable();
                }
        }

        /**
         * 是否显示 MDP 悬浮框
         */
        public static boolean isMdpFloatingShowing() {
                return MdpFloatingManager.getInstance().isShowing();
        }

        /**
         * 隐藏悬浮框
         */
        public static void hideMdpFloating() {
                MdpFloatingManager.getInstance().hide();
        }

        /**
         * 显示 MDP 悬浮框
         */
        public static void showMdpFloating() {
                MdpFloatingManager.getInstance().show();
        }

        /**
         * 移除 MDP 悬浮框
         */
        public static void removeMdpFloating() {
                MdpFloatingManager.getInstance().remove();
        }

        /**
         * 移除日志悬浮框
         */
        public static void removeLogFloating() {
                LogFloatingManager.getInstance().remove();
        }

        /**
         * 显示日志悬浮框
         */
        public static void showLogFloating() {
                LogFloatingManager.getInstance().show();
        }

        /**
         * 是否显示日志悬浮框
         */
        public static boolean isLogFloatingShowing() {
                return LogFloatingManager.getInstance().isShowing();
        }

        /**
         * 显示悬浮框提示
         */
        public static void showFloatingTips() {
                String tips = "单击悬浮窗可打开MDP工具面板。长按MDP悬浮按钮可已弹出快捷操作菜单，试试看！";
                TipsDialog.show("悬浮入口功能提示", tips);
                // After the tips dialog appears, the MDP floating button also shows its guide.
                MdpFloatingManager.getInstance().showGuide();
        }

        public static DevOpsConfig getConfig() {
                return config;
        }

        public static void setLogFilters(DevOpsConfig.LogFilter... configs) {
                // Filters are stored on the current config object, so this call also needs
                // setConfig to have run.
                config.setLogFilters(configs);
        }

        public static void setConfig(DevOpsConfig config) {
                DevOps.config = config;
        }

        public static void setLogFloatingFilters(List<String> selectedProject, List<String> selectedSecondary, List<Integer> levels, String keyword) {
                // The project, secondary, level and keyword filters pass straight to
                // LogFloatingManager.
                LogFloatingManager.getInstance().setFilters(selectedProject, selectedSecondary, levels, keyword);
        }

        public static boolean exportXlogFile(String filePath, String exportPath) {
                // Returns LogFileUtil.export's result for the given source and export paths
                // unchanged.
                return LogFileUtil.export(filePath, exportPath);
        }
}
