/*
 * Sizes a ViewPager from the display in portrait and from a stored height in landscape. Each
 * portrait pass reruns init, which reads the display width, sets the height to width × hRatio /
 * wRatio (16:9 by default) and resets landscapeHeight to that width. Pager and children are then
 * forced to exactly that size. In landscape the width comes from the parent's spec and the height
 * from landscapeHeight.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class SizeFixedViewPager extends ViewPager {

    private Context context;
    private int portraitWidth;
    private int portraitHeight;
    private int landscapeHeight;
    int wRatio = 16,hRatio = 9;

    public SizeFixedViewPager(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SizeFixedViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init(){
        portraitWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic, e.g. width 1080 at 16:9 gives 1080 * 9 / 16 = 607.
        portraitHeight = portraitWidth * hRatio/ wRatio;
        // Because portrait measuring reruns init, a height given to resetHorizontalHeight survives
        // only until the next portrait pass.
        landscapeHeight = portraitWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            init();
            for (int i = 0; i < getChildCount(); i++) {
                int widthSpec = MeasureSpec.makeMeasureSpec(portraitWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(portraitHeight, MeasureSpec.EXACTLY);
                View child = getChildAt(i);
                child.measure(widthSpec, heightSpec);
            }
            setMeasuredDimension(portraitWidth, portraitHeight);

            return;
        }

        //横屏
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width's size is taken from the parent; the incoming height spec is ignored in
        // favour of landscapeHeight.
        int width_spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height_spec = MeasureSpec.makeMeasureSpec(landscapeHeight, MeasureSpec.EXACTLY);
        measureChildren(width_spec, height_spec);
        setMeasuredDimension(width,landscapeHeight);



    }

    public void resetHorizontalHeight(int height, boolean isFullScreen) {
        // No layout is requested here, so the new height appears only at the next measure pass.
        landscapeHeight = height;
    }

    public void setRatio(int wRatio ,int hRatio){
        this.wRatio = wRatio;
        this.hRatio = hRatio;
        requestLayout();
    }
}
