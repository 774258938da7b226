/*
 * Static helpers for app-wide facts and actions: version lookups from the package manager, a
 * runtime check of a channel string resource, screen power state, opening a URL in a browser, and
 * finding the current process name. The version and channel lookups take their context from
 * LibToolsSDK, so that SDK must be initialized before getVer, getVersionCode or isPdaFlavor are
 * called. The selected tab name lives in one static field shared by every caller, written by
 * setCurrentTabName and read by getCurrentTabName.
 */
package com.ys7.saas.common.core.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class AppUtil {
    /**
     * Starts empty, so getCurrentTabName returns an empty string until a tab is set.
     */
    private static String currentTabName = "";

    public static String HomeTabName = "HomeTabName";

    public static String DeviceTabName = "DeviceTabName";

    public static String MineTabName = "MineTabName";


    //返回应用的appName
    public static String getAppName(Context context){
        return "觅讯远程助手";
    }

    //生成UUID
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    //获取版本号
    private static String ver;

    /**
     * Caches the version string after the first non-empty lookup. The second emptiness check
     * inside the lock stops two threads from both computing it. An empty result is not cached, so
     * the lookup repeats on the next call.
     */
    public static String getVer(){
        if (TextUtils.isEmpty(ver)){
            synchronized (AppUtil.class){
                if (TextUtils.isEmpty(ver)){
                    ver = AndroidUtil.getVersionCode(LibToolsSDK.getInstance().getContext());
                }
            }
        }
        return ver;
    }

    /**
     * From API 28 the long version code is read, which also carries the major version in its high
     * bits; older systems only have the int field. Any exception, such as a missing package,
     * yields 0.
     */
    public static long getVersionCode() {
        long version = 0;
        try {
            Context context = LibToolsSDK.getInstance().getContext();
            PackageInfo packageInfo = PrivacyMethod.getPackageInfo(context.getPackageManager(), context
                    .getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = packageInfo.getLongVersionCode();
            } else {
                version = packageInfo.versionCode;
            }
        } catch (Exception e) {
            // 获取失败则给默认值0
            version = 0;
        }
        return version;
    }

    public static String getCurrentTabName() {
        return currentTabName;
    }

    /**
     * 是否是pdaflavor
     * @return 返回布尔值
     */
    public static boolean isPdaFlavor(){
        // The resource is resolved by name at runtime, so builds without a custom_channel string
        // still work; getIdentifier returns 0 when it is absent, and that is reported as false.
        int identifier = LibToolsSDK.getInstance().getContext().getResources().getIdentifier("custom_channel", "string",
                LibToolsSDK.getInstance().getContext().getPackageName());
        if (identifier != 0) {
            String valueStr = LibToolsSDK.getInstance().getContext().getResources().getString(identifier);
            return TextUtils.equals(valueStr, "hik-pda");
        } else {
            return false;
        }
    }

    public static void setCurrentTabName(String tabName) {
        AppUtil.currentTabName = tabName;
    }


    /**
     * @return boolean
     * @description 获取锁屏状态，是否是屏幕息屏
     */
    public static boolean isScreenOff(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context
                .POWER_SERVICE);
        return !powerManager.isInteractive();
    }

    public static void openBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If starting the activity throws, for example when nothing handles the URI, the
            // second method retries with a resolve check and a chooser.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.openBrowser2(context,url);
        }

    }

    private static void openBrowser2(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Checking resolveActivity first gives the user a toast instead of an exception when
            // no app can open the URL.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
            } else {
                UIUtil.toast("链接错误或无浏览器");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toast("打开浏览器异常");
        }

    }

    @Nullable
    public static String getCurrentProcessName(@NonNull Context context) {
        // Tries four sources in order and returns the first non-empty name:
        // Application.getProcessName, the hidden ActivityThread method, the process cmdline file,
        // then the ActivityManager list. Null means every source failed.
        String name = getCurrentProcessNameByApplication();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        name = getCurrentProcessNameByActivityThread();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/"
                    + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline holds the name followed by NUL bytes, and trim drops them because it strips
            // every char up to U+0020. An empty file makes readLine return null, so this call
            // throws and the catch falls through to the last source.
            name = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        } catch (Throwable e) {
            // ignore
        }
        return getCurrentProcessNameByActivityManager(context);
    }

    private static String getCurrentProcessNameByActivityManager(@NonNull Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = PrivacyMethod.getRunningAppProcesses(mActivityManager);
        if (runningAppProcessInfo == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfo) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // Loads the class without initializing it and calls its static no-arg method with a
            // null receiver. Any reflection failure or non-String result leaves the name null.
            @SuppressLint("PrivateApi")
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28, so earlier systems return null and
        // the caller moves on to the next source.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }
}
