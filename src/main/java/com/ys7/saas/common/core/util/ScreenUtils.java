/*
 * Reads screen, status-bar and navigation-bar sizes from the Android framework, and can wake the
 * screen briefly. Navigation-bar height comes two ways: a plain lookup of the framework dimen
 * resource, or getNavigationBarHeightNew. That method returns a height only after a chain of
 * visibility checks all pass: inset or system-UI-flag visibility, the config_showNavigationBar
 * boolean, then a touch-area test that compares the bar height with the pixel value
 * ViewUtil.dip2px gives for 32. Position detection reads navigation insets on API 30 and up only.
 * All methods are static and share no state.
 */
package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.LogUtils;

/**
 * Describe:屏幕工具类
 */
public class ScreenUtils {
    /** 导航栏位置：左侧（横屏） */
    public static final int NAVIGATIONBAR_POSITION_LEFT = 0;
    /** 导航栏位置：右侧（横屏） */
    public static final int NAVIGATIONBAR_POSITION_RIGHT = 1;
    /** 导航栏位置：底部（竖屏/横屏底部） */
    public static final int NAVIGATIONBAR_POSITION_BOTTOM = 2;
    /** 导航栏位置：未知（隐藏或无法检测） */
    public static final int NAVIGATIONBAR_POSITION_UNKNOWN = -1;


    /**
     * Looks up the framework dimen navigation_bar_height by name; a resource id of 0 means the
     * lookup found nothing, so 0 is returned. getNavigationBarHeightNew uses it as its fallback
     * height.
     */
    private static int getDefaultNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 获取系统导航栏高度
     */
    public static int getNavigationBarHeight(@NonNull Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 新的方法：获取导航栏高度
     * 支持Android 11及以上的新API和旧版本的兼容处理
     * 通过实际触摸区域检测导航栏是否可用，解决华为等设备的兼容性问题
     * 
     * @param activity Activity实例（需要是Activity，不能是ApplicationContext）
     * @return 导航栏高度（像素），如果导航栏不可见或不可用则返回0
     */
    public static int getNavigationBarHeightNew(Activity activity) {
        // 方法1: 检查导航栏可见性
        View decorView = activity.getWindow().getDecorView();
        // Root insets are null while the decor view is not attached to a window, so calling this
        // too early skips every visibility check and returns the resource height.
        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
        if (rootWindowInsets == null) {
            // 如果无法获取WindowInsets，使用默认值（兼容性处理）
            return getDefaultNavigationBarHeight(activity.getApplicationContext());
        }
        
        boolean isNavigationBarVisible;
        // On API 30 and up visibility comes from the navigation-bar inset type; below that only
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION on the decor view is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11及以上使用新API
            isNavigationBarVisible = rootWindowInsets.isVisible(WindowInsets.Type.navigationBars());
        } else {
            // Android 11以下使用旧API
            isNavigationBarVisible = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }
        
        // 方法2: 检查导航栏是否被隐藏（通过配置）
        if (isNavigationBarVisible) {
            // Each later check runs only while the bar still counts as visible, so the first check
            // that reports hidden decides the result.
            isNavigationBarVisible = !isNavigationBarHidden(decorView);
        }
        
        // 方法3: 通过实际触摸区域检测（兼容华为等设备）
        if (isNavigationBarVisible) {
            // The touch-area check repeats the conventional visibility test and then requires the
            // bar to be taller than the 32-unit threshold, so a thin gesture strip below it makes
            // this method return 0.
            isNavigationBarVisible = !isHuaweiNavigationBarHidden(decorView, activity);
        }
        LogUtils.log("getNavigationBarHeightNew","isNavigationBarVisible:"+isNavigationBarVisible);
        if (!isNavigationBarVisible) {
            return 0;
        }
        
        // 获取导航栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Only the bottom inset is read here; on API 30 and up a left or right bar already
            // failed the bottom-inset threshold in the touch-area check, so side bars give 0.
            return rootWindowInsets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        } else {
            // 兼容低版本
            return getDefaultNavigationBarHeight(activity.getApplicationContext());
        }
    }
    
    /**
     * 检查导航栏是否被隐藏（通过配置）
     */
    private static boolean isNavigationBarHidden(View decorView) {
        // 通过资源检查导航栏是否显示
        int id = decorView.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing config_showNavigationBar resource counts as not hidden; when present, a false
        // value means hidden. This is a device-wide resource, not the current window's state.
        if (id > 0) {
            return !decorView.getContext().getResources().getBoolean(id);
        }
        return false;
    }

    /**
     * 获取导航栏位置
     * @param activity Activity实例
     * @return 导航栏位置，返回 NAVIGATIONBAR_POSITION_BOTTOM 表示底部，NAVIGATIONBAR_POSITION_LEFT 表示左侧，
     *         NAVIGATIONBAR_POSITION_RIGHT 表示右侧，NAVIGATIONBAR_POSITION_UNKNOWN 表示未知或隐藏
     */
    public static int getNavigationBarPosition(Activity activity) {
        // Below API 30 no detection is tried and UNKNOWN is returned, as it is when insets are
        // null or all three sides are zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                Insets navigationInsets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                
                // 检查导航栏位置（优先级：left > right > bottom）
                if (navigationInsets.left > 0) {
                    return NAVIGATIONBAR_POSITION_LEFT;
                } else if (navigationInsets.right > 0) {
                    return NAVIGATIONBAR_POSITION_RIGHT;
                } else if (navigationInsets.bottom > 0) {
                    return NAVIGATIONBAR_POSITION_BOTTOM;
                }
            }
        }
        return NAVIGATIONBAR_POSITION_UNKNOWN;
    }

    /**
     * On API 17 and up the full physical display size, including system bars, is filled in; below
     * that only the app-usable size is. If anything throws, the trace is printed and an unfilled
     * DisplayMetrics with zero sizes is returned, so callers should treat zero as failure.
     */
    public static DisplayMetrics getRealMetrics(Context context){
        WindowManager winm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics disMetrics = new DisplayMetrics();
        try {
            Display disPlay = winm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                disPlay.getRealMetrics(disMetrics);
            } else {
                disPlay.getMetrics(disMetrics);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return disMetrics;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getMetrics reports the app-usable area, which can exclude system decor, so this height
        // may be smaller than the one from getRealMetrics.
        display.getMetrics(displayMetrics);
        int Height = displayMetrics.heightPixels;
        return Height;
    }

    /**
     * 获得屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Same source as getScreenHeight: app-usable width from getMetrics, not getRealMetrics.
        display.getMetrics(displayMetrics);
        int Width = displayMetrics.widthPixels;
        return Width;
    }

    /**
     * 获取系统状态栏高度
     */
    public static int getStatusBarHeight(@NonNull Context context){
        int statusBarHeight = 0;
        // Returns 0 when the framework status_bar_height dimen is not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * 检查是否有可触摸的导航区域（兼容华为等设备）
     */
    private static boolean hasTouchableNavigationArea(View decorView, Activity activity) {
        // On API 30 and up with insets available, only the bottom navigation inset is compared
        // with the threshold and the older measurement below is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                Insets navigationInsets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                return navigationInsets.bottom > ViewUtil.dip2px(YsCoreSDK.getInstance().getContext(), 32.0F);
            }
        }

        // 旧版本兼容方案
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fallback: the bar height is inferred from the real screen height, the visible window
        // frame and the status bar height.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;

        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int appHeight = rect.height();

        // 如果应用高度接近屏幕高度，说明没有导航栏
        int statusBarHeight = getStatusBarHeight(activity);
        // Example: a real height of 2400, a visible frame of 2232 and a status bar of 84 give 2400
        // - (2232 + 84) = 84, which counts as a bar only if the threshold in pixels is below 84.
        int navigationBarHeight = screenHeight - (appHeight + statusBarHeight);
        return navigationBarHeight > ViewUtil.dip2px(YsCoreSDK.getInstance().getContext(), 32.0F); // 至少32dp
    }

    /**
     * 华为设备导航栏隐藏检测（特殊处理）
     */
    private static boolean isHuaweiNavigationBarHidden(View decorView, Activity activity) {
        // 首先检查传统可见性标志
        if (isNavigationBarConventionallyHidden(decorView)) {
            // A conventionally hidden bar short-circuits to hidden without measuring anything.
            return true;
        }

        // 然后检查实际触摸区域（用于华为特殊手势导航）
        return !hasTouchableNavigationArea(decorView, activity);
    }

    /**
     * 检查导航栏是否隐藏
     */
    private static boolean isNavigationBarConventionallyHidden(View decorView) {
        // Starts as shown, so null insets on API 30 and up count as a visible bar.
        boolean showNavigationBar = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                showNavigationBar = insets.isVisible(WindowInsets.Type.navigationBars());
            }
        } else {
            showNavigationBar = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }

        return !showNavigationBar;
    }

    /**
     * Acts only when the device is non-interactive. The wake lock carries ACQUIRE_CAUSES_WAKEUP,
     * so the wake-up is triggered at acquire, and the lock is released right away rather than held
     * for its 1000 ms timeout. The context comes from LibToolsSDK.
     */
    public static void wakeUpScreen() {
        PowerManager mPowerManager = (PowerManager) LibToolsSDK.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
        if (!mPowerManager.isInteractive()) {
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP, LibToolsSDK.getInstance().getContext().getPackageName() + ":WakeTag");
            mWakeLock.acquire(1000);
            mWakeLock.release();
        }
    }


}
