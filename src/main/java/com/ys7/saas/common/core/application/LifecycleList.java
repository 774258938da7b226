/*
 * Static, process-wide registry fed by ActivityLifecycleListener. It keeps an ordered list of live
 * activities, a count, the last resumed activity and a running flag. It offers lookups by class
 * name and bulk finishing. Setting the flag to not running posts AppIntoBackgroundEvent on the
 * default EventBus. Nothing is synchronized, and it relies on lifecycle callbacks arriving on the
 * main thread.
 */
package com.ys7.saas.common.core.application;

import android.app.Activity;
import android.text.TextUtils;

import com.ys7.saas.common.core.event.AppIntoBackgroundEvent;
import com.ys7.saas.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LifecycleList {

	private static List<Activity> LIST = new ArrayList<Activity>();

	/**
	 * Starts true, so the app counts as running before any start or stop callback.
	 */
	private static boolean activityRunning = true;
	private static int activityCount;
	private static Activity sCurrentActivity;

	public static boolean activityExist(Activity activity) {
		return LIST.indexOf(activity) != -1;
	}

	/**
	 * Matches the fully qualified class name, whereas activityExist(String) and remove(String)
	 * match the simple name.
	 */
	public static Activity getActivityByName(String result) {
		for (Activity activity : LIST) {
			if (TextUtils.equals(result, activity.getClass().getName())) {
				return activity;
			}
		}
		return null;
	}

	public static int getActivityCount() {
		return activityCount;
	}

	public static Activity getActivity(int index) {
		if (index >= LIST.size()) {
			return null;
		}
		return LIST.get(index);
	}

	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}

	public static int getSize() {
		return LIST.size();
	}

	public static boolean isIsAppRunning() {
		return activityRunning;
	}

	/**
	 * 关闭所有Activity
	 */
	public static void killActivity() {
		// finish only schedules destruction, and entries leave LIST later through
		// onActivityDestroyed, so this loop does not change the list while iterating it.
		for (Activity activity : LIST) {
			activity.finish();
		}
	}
	/**
	 * 关闭除此之外的所有Activity
	 */
	public static void killOther(Activity activityExcept) {
		for (Activity activity : LIST) {
			if (activity != activityExcept) {
				activity.finish();
			}
		}
	}
	
	/**
	 * Lists an activity once: the screens that put themselves are put by ActivityLifecycleListener
	 * too, and onActivityDestroyed removes a single entry.
	 */
	public static void put(Activity activity) {
		if (!LIST.contains(activity)) {
			LIST.add(activity);
		}
	}

	public static void remove(Activity activity) {
		LIST.remove(activity);
	}

	public static void setActivityCount(int count) {
		activityCount = count;
	}

	public static void setActivityRunning(boolean running) {
		activityRunning = running;
		// Posts on every call with false, so each time the visible count drops to zero one event
		// is sent.
		if (!activityRunning) {
			EventBus.getDefault().post(new AppIntoBackgroundEvent());
		}
	}

	public static void setCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}

    public static boolean activityExist(String activityName) {
        for (Activity activity : LIST) {
            if (TextUtils.equals(activityName, activity.getClass().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

	public static void remove(String activityName) {
	    if (activityName == null) {
	        return;
        }
        // Only logs when the single remaining entry matches; nothing is removed at this point.
        if (LIST.size() == 1) {
	        if (activityName.equals(LIST.get(0).getClass().getSimpleName())) {
                LogUtils.logWithTag("LifecycleList", "remove 移除后栈空了" + activityName);
            }
        }
        for (Activity activity : LIST) {
            if (activityName.equals(activity.getClass().getSimpleName())) {
                // Finishes only the first match by simple name; its entry leaves LIST when
                // onActivityDestroyed calls remove(Activity).
                activity.finish();
                break;
            }
        }
    }
}
