/*
 * Mirrors Android activity lifecycle callbacks into the static LifecycleList. Create and destroy
 * keep its activity list and live count. Start and stop keep a visible-activity counter, and when
 * that counter reaches zero the app is marked as not running. Resume records the current activity.
 * It receives callbacks only once it is registered on the Application.
 */
package com.ys7.saas.common.core.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ys7.saas.tools.LogUtils;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onStart and onStop. For example, A starts (1), B starts (2), A
     * stops (1), then B stops (0), and only that last step reports not running.
     */
    private int refCount = 0;
    private int activityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
        LifecycleList.setActivityCount(activityCount);
        LifecycleList.put(activity);
        LogUtils.log(activity.getLocalClassName() + " onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        refCount++;
        LifecycleList.setActivityRunning(refCount > 0);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LifecycleList.setCurrentActivity(activity);
        LogUtils.log(activity.getLocalClassName() + " onResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtils.log(activity.getLocalClassName() + " onPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;
        LifecycleList.setActivityRunning(refCount > 0);
        LogUtils.log(activity.getLocalClassName() + " onStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        LifecycleList.setActivityCount(activityCount);
        LifecycleList.remove(activity);
        LogUtils.log(activity.getLocalClassName() + " onDestroyed");
    }
}
