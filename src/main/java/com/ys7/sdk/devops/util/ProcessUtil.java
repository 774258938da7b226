/*
 * Returns a short name for the current process, taken from Application.getProcessName on API 28+
 * or otherwise from the running-process list.
 */
package com.ys7.sdk.devops.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ProcessUtil {

    /**
     * 当前进程的短名：主进程（与包名同名）为 "main"，"包名:xxx" 进程为 "xxx"，其他为完整进程名
     */
    public static String getProcessName(Context context) {
        String name = null;
        // The direct call exists only from API 28; older versions fall through to the scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (name == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches the entry for this pid; if nothing matches, name stays null and the result
            // becomes "main".
            if (activityManager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        String packageName = context.getPackageName();
        if (name == null || name.equals(packageName)) {
            return "main";
        }
        // For example, package "com.a" with process "com.a:push" gives "push".
        if (name.startsWith(packageName + ":")) {
            return name.substring(packageName.length() + 1);
        }
        return name;
    }
}
