/*
 * Brings this app's task to the front by finding a running task whose top activity belongs to this
 * package and moving that task to the foreground.
 */
package com.ys7.sass.main.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ys7.sass.main.application.SophixStubApplication;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.util.List;

public class SystemHelper {

    public static void bringAppToFront(Context context) {
        // When SophixStubApplication reports logging enabled, the method returns at once and no
        // task is moved.
        if (SophixStubApplication.instance.isLogEnabled()) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = PrivacyMethod.getRunningTasks(activityManager, 100);
        // PrivacyMethod.getRunningTasks is asked for at most 100 tasks; the first task matching
        // this package is moved to front and the loop ends, and with no match nothing changes.
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                activityManager.moveTaskToFront(task.id, 0);
                return;
            }
        }

    }
}
