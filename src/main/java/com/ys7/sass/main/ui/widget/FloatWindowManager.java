/*
 * Holds one shared, lazily created manager for a single RemoteControlledNoticeFloatView, built
 * from the context LibToolsSDK supplies. The private constructor registers the instance with the
 * default EventBus, so it receives dismiss events for as long as the process runs. showFloatView
 * creates and attaches the view on its first call and afterwards only re-shows it. Every other
 * method forwards to the view when one exists and does nothing otherwise. A dismiss event clears
 * the reference, so the next show builds a new view.
 */
package com.ys7.sass.main.ui.widget;

import android.content.Context;

import com.ys7.saas.common.core.event.FloatViewDismissEvent;
import com.ys7.saas.common.core.event.SensitiveAppOpenStatusEvent;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatWindowManager {

    private static final String TAG = "FloatWindowManager";
    private static FloatWindowManager instance;
    /**
     * Read once, when the singleton is constructed, and reused for every view this manager
     * creates.
     */
    private Context context = LibToolsSDK.getInstance().getContext();
    private RemoteControlledNoticeFloatView floatView;


    /**
     * Synchronized so that concurrent first calls build only one instance, and so register with
     * EventBus only once.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    private FloatWindowManager() {
        EventBus.getDefault().register(this);
    }

    public RemoteControlledNoticeFloatView getFloatView() {
        return floatView;
    }

    public void dismissFloatView() {
        if (floatView != null) {
            floatView.dismiss();
            // Dropping the reference makes the next showFloatView create and attach a fresh view
            // instead of re-showing the dismissed one.
            floatView = null;
        }
    }

    public void refreshFloatView() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void showFloatView() {
        if (floatView == null) {
            // First-show path: a new view must be attached to the window; later calls take the
            // else branch and only call show on the existing view.
            floatView = new RemoteControlledNoticeFloatView(context);
            floatView.attachToWindow();
        } else {
            floatView.show();
        }
    }

    public void stopFloatView() {
        if (floatView != null) {
            floatView.onConnected();
        }
    }

    /**
     * Delivered on the main thread, so this reference is cleared on the same thread as typical UI
     * calls to the other methods.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatViewDismissEvent(FloatViewDismissEvent event) {
        LogUtils.log(TAG, "FloatWindowManager 收到onFloatViewDismissEvent");
        // The view closed without going through dismissFloatView, so only the stale reference is
        // dropped here.
        floatView = null;
    }

    public void handleSensitiveAppOpenStatus(SensitiveAppOpenStatusEvent event) {
        if (null != floatView) {
            floatView.onSensitiveAppOpenStatus(event);
        }
    }

    public void setSensitiveMode(boolean isSensitiveMode) {
        if (null != floatView) {
            floatView.onRecordPermissionChange(isSensitiveMode);
        }
    }

}
