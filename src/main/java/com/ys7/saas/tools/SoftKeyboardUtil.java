/*
 * Tracks whether the soft keyboard is showing for an activity's content view, and also offers
 * helpers to show or hide the keyboard. addKeyboardListener picks one of two detectors. On API 21
 * and later it uses a window-insets listener that reads the bottom inset. Below API 21, and for
 * one manufacturer and model pair, it uses a global-layout listener that compares the root view
 * height with the visible display frame. Both detectors feed dispatchKeyboardHeight, which updates
 * static fields shared by the whole process and then calls the caller back. removeKeyboardListener
 * only detaches the global-layout detector, which is why that detector's view and listener are
 * kept in static fields.
 */
package com.ys7.saas.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import com.ys7.sass.main.privacy.PrivacyMethod;

import java.util.List;

/**
 * @Description: 键盘监听工具类
 */
public class SoftKeyboardUtil {
    /**
     * Holds the last height above the threshold. It is not reset when the keyboard hides, so
     * getKeyboardHeight keeps returning the previous keyboard's size.
     */
    private static int keyboardHeight = 0;
    private static boolean keyboardVisible = false;
    /**
     * Set only on the global-layout path, so removeKeyboardListener can detach it. Adding another
     * listener overwrites this reference, so each add should be paired with a remove.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static View contentView;

    public interface OnKeyboardHeightChangedListener {
        /**
         * 键盘状态变化回调
         * @param keyboardHeight 键盘高度
         * @param visible 键盘是否显示。不显示时keyboardHeight=0
         */
        void onKeyboardHeightChanged(int keyboardHeight, boolean visible);
    }

    /**
     * 是否是华为的EVR
     */
    public static boolean isHuaweiEvrModel() {
        // True only when the manufacturer matches case-insensitively and the model string contains
        // the given code; every other device returns false.
        String brand = Build.MANUFACTURER;
        String model = PrivacyMethod.model();
        if ("HUAWEI".equalsIgnoreCase(brand)) {
            return model.contains("EVR-AL00");
        }
        return false;
    }

    /**
     * 添加键盘监听。华为EVR及5.0以下系统使用全局layout监听
     * @param listener 键盘监听回调
     */
    public static void addKeyboardListener(Activity activity, OnKeyboardHeightChangedListener listener) {
        // Both detectors attach to the activity's content root.
        View contentView = activity.findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isHuaweiEvrModel()) {
                listenWindowInsets(contentView, listener);
            } else {
                addGlobalLayoutListener(contentView, listener);
            }
        } else {
            addGlobalLayoutListener(contentView, listener);
        }
    }

    @TargetApi(21)
    private static void listenWindowInsets(View rootView, OnKeyboardHeightChangedListener listener) {
        // Setting this listener replaces any earlier insets listener on the same view.
        rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // The bottom system-window inset grows when the keyboard opens. The insets are
                // returned unchanged, so they are not consumed here.
                int bottom = windowInsets.getSystemWindowInsetBottom();
                dispatchKeyboardHeight(bottom, listener);
                return windowInsets;
            }
        });
    }

    private static void addGlobalLayoutListener(View rootView, final OnKeyboardHeightChangedListener listener) {
        contentView = rootView;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Root height minus the bottom of the visible frame is the area covered at the
                // bottom. Example: a 2400 px root with the visible frame ending at 1500 px gives
                // 900, which counts as a keyboard.
                final int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                dispatchKeyboardHeight(heightDiff, listener);
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * A height above 100 px means shown, and the listener is notified on every such call, even
     * when the height has not changed. A height of 100 or less notifies (0, false) only on the
     * change from shown to hidden, so repeated layouts while hidden stay silent.
     */
    private static void dispatchKeyboardHeight(int keyboardHeight, OnKeyboardHeightChangedListener listener) {
        if (keyboardHeight > 100) {
            SoftKeyboardUtil.keyboardHeight = keyboardHeight;
            keyboardVisible = true;
            if (listener != null) {
                listener.onKeyboardHeightChanged(keyboardHeight, true);
            }
        } else {
            if (keyboardVisible) {
                keyboardVisible = false;
                if (listener != null) {
                    listener.onKeyboardHeightChanged(0, false);
                }
            }
        }
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public static void removeKeyboardListener() {
        // Only the global-layout path sets these fields, so this call does nothing after
        // listenWindowInsets was used.
        if (contentView != null && layoutListener != null) {
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            // Removal is attempted only on a live observer; the fields are cleared either way.
            if (vto.isAlive()) {
                vto.removeOnGlobalLayoutListener(layoutListener);
            }
        }
        layoutListener = null;
        contentView = null;
    }

    /**
     * 隐藏键盘。入参可以为普通的Activity对象。
     */
    public static void hideSoftKeyboard(Activity activity){
        // With no focused view nothing happens. Focus is cleared before hiding so the field drops
        // its cursor.
        View view = activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 弹起键盘
     */
    public static void showSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // Focus is requested first because the input method shows input for the focused
                // view.
                view.requestFocus();
                manager.showSoftInput(view, 0);
            }
        }
    }

    public static void hideSoftKeyboardForViews(Context context, List<View> views) {
        // A null list returns at once; each view is hidden using its own window token.
        if (views == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
