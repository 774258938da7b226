/*
 * In portrait, keeps a ViewPager at a fixed aspect ratio. Each measure pass rereads the display
 * width and derives the height as width × hRatio / wRatio. It then forces the pager and every
 * child to exactly that size, ignoring the parent's specs. In landscape it measures as a plain
 * ViewPager. setRatio only stores the new ratio and requests layout; init applies it on the next
 * portrait pass.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ys7.saas.common.core.util.ScreenUtils;
import com.ys7.sdk.devops.log.YLog;

public class SizeFixed4_3ViewPager extends ViewPager {
    private Context context;
    private int portraitWidth;
    private int portraitHeight;
    private int landscapeHeight;
    /**
     * Defaults to 4:3. wRatio is the divisor in init, so setting it to 0 makes the next portrait
     * measure throw ArithmeticException.
     */
    int wRatio = 4,hRatio = 3;

    public SizeFixed4_3ViewPager(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SizeFixed4_3ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        ScreenUtils.getRealMetrics(context);
    }

    private void init(){
        portraitWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing means integer truncation happens once, e.g. width 1080 at
        // 4:3 gives 1080 * 3 / 4 = 810.
        portraitHeight = portraitWidth * hRatio/ wRatio;
        landscapeHeight = portraitWidth;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rerunning init in the portrait branch picks up a changed ratio or display width, so
        // children are always measured against current values; the landscape branch leaves all
        // sizing to ViewPager.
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
            YLog.debug("orientation", "SizeFixed4_3ViewPager", "ORIENTATION_PORTRAIT-portraitWidth:" + portraitWidth+" portraitHeight:"+portraitHeight);
        }else{
            //横屏
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }

    /**
     * 设置比例
     * @param wRatio 宽比例
     * @param hRatio 高比例
     */
    public void setRatio(int wRatio ,int hRatio){
        this.wRatio = wRatio;
        this.hRatio = hRatio;
        // The new ratio takes effect only when the resulting measure pass runs in portrait, since
        // init is rerun only there.
        requestLayout();
    }
}
