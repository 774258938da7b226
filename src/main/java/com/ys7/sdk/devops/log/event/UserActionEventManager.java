/*
 * Registers one lifecycle listener on the Application and logs create, resume, pause and destroy
 * of every activity at INFO under the project "UserAction". The action goes in as the secondary
 * and the activity's class name as the message. Each event is checked against the configured
 * excluded classes first.
 */
package com.ys7.sdk.devops.log.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.log.YLog;

import java.util.Arrays;

/**
 * 用户操作日志：页面的打开、回到前台、离开和关闭写入 YLog（project "UserAction"），
 * 配置中排除的页面不记录。
 */
public class UserActionEventManager {

    private static final String PROJECT = "UserAction";

    /**
     * Each call registers another listener, so calling init twice logs every event twice.
     */
    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                record(activity, "create");
            }

            // Start, stop and state-save events are deliberately left out of the log.
            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                record(activity, "resume");
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                record(activity, "pause");
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                record(activity, "destroy");
            }
        });
    }

    private static void record(Activity activity, String action) {
        // Needs a non-null DevOps config. Matching uses Class equality, so only the exact listed
        // classes are skipped, not their subclasses.
        if (Arrays.asList(DevOps.getConfig().getExcludedClasses()).contains(activity.getClass())) {
            return;
        }
        // For example, a resume is logged as "[resume] " plus the full class name, under the tag
        // UserAction.
        YLog.log(PROJECT, action, activity.getClass().getName());
    }
}
