package com.ys7.saas.remote.control;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Small handle that stands in for the hidden mouse at the screen side. It is dragged vertically;
 * on release it scrolls back inside 0..maxY minus the keyboard height when dropped outside. A tap
 * without movement goes to the single-tap listener.
 */
public class MouseDraggableSideView extends DraggableSideView {

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }

    private static final long SCROLL_DURATION_MS = 200L;

    private OnSingleTapListener singleTapListener;
    private float maxY;
    private float keyboardHeight;
    private ValueAnimator scrollAnimator;

    public MouseDraggableSideView(@NonNull Context context) {
        this(context, null);
    }

    public MouseDraggableSideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    /**
     * Largest Y the handle may rest at; 0 or less means no limit.
     */
    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    /**
     * Height of the panel covering the bottom; the lowest resting Y is maxY minus this.
     */
    public void setKeyBoardHeight(float keyboardHeight) {
        this.keyboardHeight = Math.max(0f, keyboardHeight);
    }

    /**
     * Stops a running settle scroll where it is.
     */
    public void cancelScroll() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    @Override
    protected void onDown() {
        cancelScroll();
    }

    @Override
    protected float limitY(float y) {
        return y;
    }

    @Override
    protected void onRelease(boolean dragged, boolean released) {
        if (dragged) {
            settle();
        } else if (released && singleTapListener != null) {
            singleTapListener.onSingleTap(this);
        }
    }

    private float getLowestY() {
        if (maxY <= 0) {
            return Float.MAX_VALUE;
        }
        return Math.max(0f, maxY - keyboardHeight);
    }

    private void settle() {
        float y = getY();
        float target = Math.max(0f, Math.min(y, getLowestY()));
        if (target == y) {
            return;
        }
        cancelScroll();
        scrollAnimator = ValueAnimator.ofFloat(y, target);
        scrollAnimator.setDuration(SCROLL_DURATION_MS);
        scrollAnimator.addUpdateListener(animation -> setY((Float) animation.getAnimatedValue()));
        scrollAnimator.start();
    }
}
