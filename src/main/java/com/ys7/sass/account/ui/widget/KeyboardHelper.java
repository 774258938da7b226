package com.ys7.sass.account.ui.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: after init, each layout pass compares the
 * visible part of the window with the whole window, and a change between shown and hidden is
 * reported to the listener with the keyboard's height (the covered part of the window).
 */
public class KeyboardHelper {

    public interface OnKeyboardStatusChangeListener {
        void onKeyboardPop(int keyboardHeight);

        void onKeyboardClose(int keyboardHeight);
    }

    private final Activity activity;
    private OnKeyboardStatusChangeListener onKeyboardStatusChangeListener;
    private boolean keyboardShown;
    private int keyboardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View decorView = activity.getWindow().getDecorView();
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int windowHeight = decorView.getRootView().getHeight();
            int covered = windowHeight - visible.bottom;
            // Less than a quarter of the window covered is taken as the navigation bar, not a
            // keyboard.
            boolean shown = covered > windowHeight / 4;
            if (shown == keyboardShown) {
                return;
            }
            keyboardShown = shown;
            if (shown) {
                keyboardHeight = covered;
            }
            if (onKeyboardStatusChangeListener != null) {
                if (shown) {
                    onKeyboardStatusChangeListener.onKeyboardPop(keyboardHeight);
                } else {
                    onKeyboardStatusChangeListener.onKeyboardClose(keyboardHeight);
                }
            }
        }
    };

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void setOnKeyboardStatusChangeListener(OnKeyboardStatusChangeListener onKeyboardStatusChangeListener) {
        this.onKeyboardStatusChangeListener = onKeyboardStatusChangeListener;
    }
}
