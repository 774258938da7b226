package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for the app's icon glyphs (the ys_icon_* strings), used for arrows, clear and
 * visibility buttons. No icon font ships with the tree, so the glyphs are drawn in the default
 * typeface.
 */
public class YsTextView extends AppCompatTextView {

    public YsTextView(Context context) {
        super(context);
    }

    public YsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
