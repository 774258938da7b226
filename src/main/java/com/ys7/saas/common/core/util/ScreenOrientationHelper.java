package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

/**
 * Turns the activity to follow the way the device is held, while enabled. Disabling stops
 * following and leaves the activity in the orientation it last got.
 */
public class ScreenOrientationHelper {
    private final WeakReference<Activity> mActivity;
    private final OrientationEventListener orientationListener;
    private int lastRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * @param rate the sensor rate, one of SensorManager's SENSOR_DELAY_* values (2 is SENSOR_DELAY_UI)
     */
    public ScreenOrientationHelper(Activity activity, int rate) {
        this.mActivity = new WeakReference<>(activity);
        this.orientationListener = new OrientationEventListener(activity, rate) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation;
                if (degrees >= 315 || degrees < 45) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees < 135) {
                    // Top of the device turned to the right
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees < 225) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                Activity activity = mActivity.get();
                if (activity != null && orientation != lastRequestedOrientation) {
                    lastRequestedOrientation = orientation;
                    activity.setRequestedOrientation(orientation);
                }
            }
        };
    }

    public void enableSensorOrientation() {
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void disableSensorOrientation() {
        orientationListener.disable();
    }
}
