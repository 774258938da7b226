/*
 * Tracks created activities in creation order and counts started ones to tell foreground from
 * background. Instances come only from register, which adds them to the Application's lifecycle
 * callbacks. The list grows on create and shrinks on destroy, giving getTopActivity and
 * finishAllActivities their view of the stack. The started count crossing between 0 and 1 sets the
 * foreground flag in MMKVUtil and notifies WebSocketManager, and going to the background also
 * raises a delayed background event.
 */
package com.ys7.sass.main.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.dclog.v2.DcSystemEvent;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Activity生命周期管理类
 *
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Ordered by creation, so the last element is the most recently created activity that is still
     * alive, which is not always the one in front.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();

    /**
     * Counts activities that are started and not yet stopped; when moving between activities the
     * new one starts before the old one stops, so the count stays above zero and no background
     * transition fires.
     */
    private int startedActivityCount = 0;

    private ActivityStackManager() {

    }

    public static ActivityStackManager register(Application application) {
        ActivityStackManager activityStackManager = new ActivityStackManager();
        application.registerActivityLifecycleCallbacks(activityStackManager);
        return activityStackManager;
    }

    /**
     * Returns null when no activity is alive.
     */
    public Activity getTopActivity() {
        try {
            if (!activities.isEmpty()) {
                return activities.getLast();
            }
        } catch (NoSuchElementException e) {
            LogUtils.error(ActivityStackManager.class.getSimpleName(), "getTopActivity error", e);
        }
        return null;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        LogUtils.log(activity.getLocalClassName() + " create");
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " start");
        startedActivityCount++;
        // Only the change from 0 to 1 counts as coming back to the foreground.
        if (startedActivityCount == 1) {
            MMKVUtil.setRunOnForeground(true);
            WebSocketManager.getInstance().onAppStateChanged(true, activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " resume");
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " pause");
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " stop");
        startedActivityCount--;
        if (startedActivityCount == 0) {
            MMKVUtil.setRunOnForeground(false);
            WebSocketManager.getInstance().onAppStateChanged(false, activity.getLocalClassName());
            // Wrapped so that a failure while reporting the background event cannot escape the
            // lifecycle callback.
            try {
                DcSystemEvent.appBackgroundEvent().obtainEventDelayed();
            } catch (Throwable e) {
                LogUtils.error(ActivityStackManager.class.getSimpleName(), "appBackgroundEvent error", e);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " destroy");
        activities.remove(activity);
    }

    /**
     * Finishes each activity that is not already finishing and clears the list at once, without
     * waiting for onActivityDestroyed; the later destroy callbacks then find nothing to remove.
     */
    public void finishAllActivities() {
        for (Activity activity : this.activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        this.activities.clear();
    }

}
