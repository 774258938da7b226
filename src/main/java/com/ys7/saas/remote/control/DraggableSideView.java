package com.ys7.saas.remote.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Collapsed tool bar handle at the screen side. It can be dragged up and down inside its parent;
 * a touch that does not move past the touch slop is a click.
 */
public class DraggableSideView extends FrameLayout {

    private final int touchSlop;
    private float downRawY;
    private float downY;
    private boolean dragging;

    public DraggableSideView(@NonNull Context context) {
        this(context, null);
    }

    public DraggableSideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown();
                downRawY = event.getRawY();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setY(limitY(downY + dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease(dragging, event.getActionMasked() == MotionEvent.ACTION_UP);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    protected void onDown() {
    }

    /**
     * A release that did not drag is a click; cancelled is a touch taken away before release.
     */
    protected void onRelease(boolean dragged, boolean released) {
        if (released && !dragged) {
            performClick();
        }
    }

    /**
     * Where a drag to y rests while dragging: inside the parent.
     */
    protected float limitY(float y) {
        if (!(getParent() instanceof View)) {
            return y;
        }
        float max = ((View) getParent()).getHeight() - getHeight();
        return Math.max(0f, Math.min(y, Math.max(0f, max)));
    }
}
