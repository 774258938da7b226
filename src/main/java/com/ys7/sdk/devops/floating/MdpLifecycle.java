/*
 * The singleton is registered as activity lifecycle callbacks and keeps a list of views. When an
 * activity resumes, each view is moved onto that activity's decor view, and when that same
 * activity pauses they are taken off again. addView attaches at once if an activity is resumed;
 * otherwise the view waits for the next resume.
 */
package com.ys7.sdk.devops.floating;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮框的宿主：加入的 View 显示在当前前台 Activity 的窗口上，Activity 切换时随之移动。
 */
public class MdpLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final MdpLifecycle INSTANCE = new MdpLifecycle();

    /**
     * Views in the order they were added, each held only once.
     */
    private final List<View> views = new ArrayList<>();
    /**
     * Null from the current activity's pause until the next resume, and before init registers the
     * callbacks.
     */
    private Activity current;
    private boolean registered;

    public static MdpLifecycle getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // Registers only once, however often init is called.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    /**
     * view 需已设置 FrameLayout.LayoutParams
     */
    public void addView(View view) {
        // Adding a view that is already listed does not duplicate it, but it is still attached
        // again and moves to the top of the decor view.
        if (!views.contains(view)) {
            views.add(view);
        }
        if (current != null) {
            attach(current, view);
        }
    }

    public void removeView(View view) {
        views.remove(view);
        detach(view);
    }

    /**
     * The view is first taken from its old parent, because a View with a parent cannot be added to
     * another ViewGroup. The decor view is a FrameLayout, which is why views need
     * FrameLayout.LayoutParams.
     */
    private static void attach(Activity activity, View view) {
        detach(view);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        current = activity;
        for (View view : views) {
            attach(activity, view);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Only the activity that last resumed detaches the views; a pause of any other activity
        // leaves them where they are.
        if (current == activity) {
            for (View view : views) {
                detach(view);
            }
            current = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
