/*
 * Locks an Activity to portrait or landscape on request and watches the gravity sensor so rotation
 * can be handed back to the system. Each manual setter requests an orientation, stores a target
 * orientation, enters manual mode and registers the sensor listener. The listener sorts each
 * reading's tilt angle into a landscape or portrait class and calls restoreAutoRotation when the
 * class changes. restoreAutoRotation clears the request, leaves manual mode and unregisters only
 * if the recorded class equals the stored target. The host must forward onPause, onResume and
 * onDestory so the listener is dropped and restored with its lifecycle.
 */
package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ys7.saas.tools.LogUtils;

import java.lang.ref.WeakReference;

public class ScreenOrientationTool {
    /**
     * Held weakly so this tool does not keep the Activity alive. The setters and
     * restoreAutoRotation dereference it without a check, so they need a non-null Activity passed
     * to the constructor and still alive.
     */
    private WeakReference<Activity> mActivity;
    private SensorManager sensorManager;
    private int lastManualOrientation; // 记录手动设置的横竖屏状态

    private boolean isManualMode;

    /**
     * Stays false until the first reading after registration, so that reading only records a
     * baseline class instead of being compared with a stale one.
     */
    private boolean hasValidData = false;
    private int lastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public ScreenOrientationTool(Activity activity, int lastOrientation) {
        if (activity == null) {
            return;
        }
        this.mActivity = new WeakReference<>(activity);

        this.lastManualOrientation = lastOrientation;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setManualPortrait() {
        mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The stored target is the opposite of the requested orientation. restoreAutoRotation
        // compares the recorded class against it.
        lastManualOrientation = Configuration.ORIENTATION_LANDSCAPE;
        isManualMode = true;
        registerSensorListener(); // 切换为手动模式时开始监听传感器
    }

    public void setManualLandscape() {
        mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        lastManualOrientation = Configuration.ORIENTATION_PORTRAIT;
        isManualMode = true;
        registerSensorListener(); // 切换为手动模式时开始监听传感器
    }

    /**
     * 注册传感器监听
     */
    private void registerSensorListener() {
        if (sensorManager != null) {
            // If the device has no gravity sensor, nothing is registered and manual mode is never
            // left through tilting.
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (gravitySensor != null) {
                sensorManager.registerListener(sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * 传感器监听器
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];

                // 将重力方向转换为度数
                float degrees = (float) Math.toDegrees(Math.atan2(y, x));
                // Shifts the angle into the range 0 to 360 so the bands below can be plain ranges.
                if (degrees < 0) {
                    degrees += 360;
                }

                // 仅在已有上一次方向数据时，检测设备翻转幅度
                if (hasValidData) {
                    // 检测是否为横屏左右翻转
                    if (degrees >= 45 && degrees <= 135) {
                        // 设备为横屏左
                        if (lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                            LogUtils.d("屏幕", "设备为横屏左");
                            restoreAutoRotation();
                        }
                    } else if (degrees >= 225 && degrees <= 315) {
                        // 设备为横屏右
                        if (lastOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                            LogUtils.d("屏幕", "设备为横屏右");

                            restoreAutoRotation();
                        }
                    } else if (degrees > 135 && degrees < 225) {
                        // 设备为竖屏倒置
                        if (lastOrientation != Configuration.ORIENTATION_PORTRAIT) {
                            LogUtils.d("屏幕", "设备为竖屏倒置");
                            restoreAutoRotation();
                        }
                    } else {
                        // 设备为竖屏正置
                        if (lastOrientation != Configuration.ORIENTATION_PORTRAIT) {
                            LogUtils.d("屏幕", "设备为竖屏正置");
                            restoreAutoRotation();
                        }
                    }
                }

                // 更新上一次的方向
                if (degrees >= 45 && degrees <= 135) {
                    lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
                } else if (degrees >= 225 && degrees <= 315) {
                    lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
                } else {
                    lastOrientation = Configuration.ORIENTATION_PORTRAIT;
                }

                hasValidData = true;

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // 不需要处理
        }
    };


    /**
     * 解除手动模式，恢复手机自动旋转模式（此模式下才切转横竖屏）
     */
    private void restoreAutoRotation() {
        if (isManualMode) {
            // Example: after a portrait lock the target is landscape, so the lock is released only
            // on a class change whose previous reading was landscape.
            if (lastOrientation != lastManualOrientation) {
                LogUtils.d("屏幕", "当前方向不是初始方向，不解除手动模式");
                return;
            }
            mActivity.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            LogUtils.d("屏幕", "restoreAutoRotation");
            isManualMode = false;
            // 解除手动模式时停止监听传感器
            sensorManager.unregisterListener(sensorListener);
            // Reset so that a later manual lock starts again from a fresh baseline reading.
            hasValidData = false;
        }
    }

    public void onPause() {
        if (isManualMode) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }

    public void onResume() {
        // hasValidData is kept, so the first reading after resuming is compared with the class
        // recorded before the pause.
        if (isManualMode) {
            registerSensorListener();
        }
    }

    public void onDestory() {
        if (isManualMode && sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        // After this the setters can no longer be called, because they dereference mActivity.
        if (mActivity != null){
            mActivity.clear();
            mActivity = null;
        }
    }
}
