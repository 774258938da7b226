package com.ys7.saas.common.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.graphics.Path;
import android.view.accessibility.AccessibilityEvent;

import com.ys7.saas.common.core.event.SensitiveAppOpenStatusEvent;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 被控端的无障碍服务：执行主控的点击、滑动和全局操作（返回、桌面、最近任务、锁屏），并在前台应用切换时报告敏感应用的打开状态。
 * 用户在系统设置中开启后，{@link AccessibilityUtils#isControlPermissionGranted} 为 true。
 */
public class RemoteControlAccessibilityService extends AccessibilityService {
    private static final String TAG = "RemoteControlAccessibility";
    private static volatile RemoteControlAccessibilityService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        LogUtils.debug(TAG, "onServiceConnected");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        List<String> sensitive = SensitiveAppManager.getSensitiveAppPackageNames();
        boolean opened = sensitive != null && sensitive.contains(packageName);
        Boolean last = MMKVUtil.getLastSensitiveAppIsOpenStatus();
        if (last == null || last != opened) {
            LogUtils.debug(TAG, "sensitive app open status " + opened + ", package=" + packageName);
            MMKVUtil.setLastSensitiveAppIsOpenStatus(opened);
            EventBus.getDefault().post(new SensitiveAppOpenStatusEvent(opened));
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 在屏幕坐标 (x, y) 点击，duration 为按下时长（毫秒）
     */
    public static boolean tap(float x, float y, long duration) {
        Path path = new Path();
        path.moveTo(x, y);
        return dispatch(path, duration);
    }

    /**
     * 沿经过的点（屏幕坐标 {x, y}）滑动
     */
    public static boolean swipe(List<float[]> points, long duration) {
        if (points == null || points.isEmpty()) {
            return false;
        }
        Path path = new Path();
        path.moveTo(points.get(0)[0], points.get(0)[1]);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i)[0], points.get(i)[1]);
        }
        return dispatch(path, duration);
    }

    /**
     * 全局操作，如 {@link AccessibilityService#GLOBAL_ACTION_BACK}
     */
    public static boolean performAction(int action) {
        RemoteControlAccessibilityService service = instance;
        if (service == null) {
            LogUtils.debug(TAG, "performAction: service not connected");
            return false;
        }
        return service.performGlobalAction(action);
    }

    private static boolean dispatch(Path path, long duration) {
        RemoteControlAccessibilityService service = instance;
        if (service == null) {
            LogUtils.debug(TAG, "dispatchGesture: service not connected");
            return false;
        }
        GestureDescription gesture = new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(path, 0, Math.max(1L, duration)))
                .build();
        return service.dispatchGesture(gesture, null, null);
    }
}
