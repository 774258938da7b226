/*
 * Static wrappers that pass each call unchanged to Build fields, PackageManager, ActivityManager,
 * or the Secure and System settings tables, so these reads all go through one class. None of them
 * checks consent itself; installed-package lists come back empty before consent only when the
 * package manager proxy is in place.
 */
package com.ys7.sass.main.privacy;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * The one place where the app reads device and package information that privacy rules cover.
 */
public class PrivacyMethod {

    public static String brand() {
        return Build.BRAND;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String product() {
        return Build.PRODUCT;
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        return packageManager.getInstalledPackages(flags);
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(ActivityManager activityManager, int maxNum) {
        return activityManager.getRunningTasks(maxNum);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        return activityManager.getRunningAppProcesses();
    }

    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package has that name.
        return packageManager.getPackageInfo(packageName, flags);
    }

    /**
     * Reads from the Secure settings table; getSystemString below reads the System one.
     */
    public static String getString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }

    public static String getSystemString(ContentResolver resolver, String name) {
        return Settings.System.getString(resolver, name);
    }
}
