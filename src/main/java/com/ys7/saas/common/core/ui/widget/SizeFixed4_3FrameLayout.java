/*
 * In portrait, sizes this layout at the width it is offered and three quarters of that as height,
 * ignoring the height constraint from the parent; in landscape it measures as a normal
 * FrameLayout. The orientation is read from the current configuration on each measure pass, so a
 * rotation switches behaviour at the next layout.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.saas.common.core.util.ScreenUtils;
import com.ys7.sdk.devops.log.YLog;

/**
 * @des 竖屏时强制 4:3 比例
 */
public class SizeFixed4_3FrameLayout extends FrameLayout {
    private Context context;
    private int maxW,maxH;

    public SizeFixed4_3FrameLayout(@NonNull Context context) {
        super(context);
        this.context = context;
        maxW = ScreenUtils.getScreenHeight(context);
        maxH = ScreenUtils.getScreenWidth(context);
    }

    public SizeFixed4_3FrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        maxW = ScreenUtils.getScreenHeight(context);
        maxH = ScreenUtils.getScreenWidth(context);
    }

    public SizeFixed4_3FrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        maxW = ScreenUtils.getScreenHeight(context);
        maxH = ScreenUtils.getScreenHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic rounds down: a width of 1080 gives 810, and 1081 also gives 810.
            int height = width*3/4;
            final int measuredWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            final int measuredHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // Children are measured against exact specs of the computed size, so a child that
            // matches its parent fills the full 4:3 area.
            measureChildren(measuredWidth, measuredHeight);
            setMeasuredDimension(width,height);
            YLog.debug("orientation","SizeFixed4_3FrameLayout","ORIENTATION_PORTRAIT-measuredWidth:"+width+" measuredHeight:"+height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
