/*
 * Locks a FrameLayout to 16:9 in both orientations. In portrait the width offered by the parent
 * fixes the height; in landscape the offered height fixes the width. All children are then
 * measured at exactly that size.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 尺寸固定的FrameLayout
 *
 */
public class SizeFixedFrameLayout extends FrameLayout {
    private Context context;

    public SizeFixedFrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public SizeFixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SizeFixedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division truncates, e.g. width 1080 gives 1080 * 9 / 16 = 607. Only the size
            // part of the spec is read, so its mode is ignored.
            height = width * 9 / 16;
            //设置子view宽高
            int width_spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int height_spec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // measureChildren hands the same exact specs to each child, so every visible child
            // fills the box.
            measureChildren(width_spec, height_spec);
            //设置自己的宽高
            setMeasuredDimension(width, height);
            // Returning keeps the landscape sizing below from overwriting the portrait result.
            return;
        }

        //横屏
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Width follows from height, e.g. height 1080 gives 1080 * 16 / 9 = 1920, which can be
        // wider than the width the parent offered.
        width = height * 16 / 9;
        int width_spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height_spec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        measureChildren(width_spec, height_spec);
        setMeasuredDimension(width, height);
    }
}
