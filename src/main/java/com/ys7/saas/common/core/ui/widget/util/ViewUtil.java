package com.ys7.saas.common.core.ui.widget.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

/**
 * Unit conversion, keyboard and window inset helpers for views.
 */
public class ViewUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same as {@link #dip2px(Context, float)}.
     */
    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * The system's navigation_bar_height dimension in px, or 0 when the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Hides the soft keyboard opened for the window the view is attached to.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The display cutout's safe insets of the view's window; all 0 without a cutout, before API 28
     * or while the view is not attached.
     */
    public static Rect getSafeAreaInsets(View view) {
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = view.getRootWindowInsets();
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null) {
                rect.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
        }
        return rect;
    }

    /**
     * The insets of the system bars and the display cutout together, side by side the larger of
     * the two; all 0 while the view is not attached.
     */
    public static Rect getSystemSafeAreaInsets(View view) {
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                            | WindowInsets.Type.displayCutout());
                    rect.set(bars.left, bars.top, bars.right, bars.bottom);
                } else {
                    rect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    Rect cutout = getSafeAreaInsets(view);
                    rect.set(Math.max(rect.left, cutout.left), Math.max(rect.top, cutout.top),
                            Math.max(rect.right, cutout.right), Math.max(rect.bottom, cutout.bottom));
                }
            }
        }
        return rect;
    }
}
