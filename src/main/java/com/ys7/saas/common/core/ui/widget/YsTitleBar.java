/*
 * Inflates the ys_title_bar layout into itself and keeps its three children. It reads the title
 * and the right text once, from the styled attributes, at construction. Both click handlers look
 * up the listener fields only when clicked, so the setters work whether they are called before or
 * after the user taps. Until a right text is set in the layout, the right icon stays hidden.
 */
package com.ys7.saas.common.core.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ys7.saas.common.R;

/**
 * Title bar with a back icon on the left, a centred title and an optional icon on the right. The
 * title and the right icon's text come from the title and ysRightText attributes. Without a back
 * listener, the back icon finishes the hosting activity.
 */
public class YsTitleBar extends RelativeLayout {

    private YsTextView backView;
    private TextView titleView;
    private YsTextView rightView;
    /**
     * Null until setNavBackListener is called; the back click checks it on every tap.
     */
    private DrawableLeftClickListener navBackListener;
    private DrawableRightClickListener rightClickListener;

    public YsTitleBar(Context context) {
        this(context, null);
    }

    public YsTitleBar(Context context, AttributeSet attrs) {
        // With no attributes, getString returns null for both values, so the title is empty and
        // the right icon is GONE.
        this(context, attrs, 0);
    }

    public YsTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the layout's views as children; the findViewById calls
        // below depend on that and must come after it.
        LayoutInflater.from(context).inflate(R.layout.ys_title_bar, this);
        backView = findViewById(R.id.ys_title_bar_back);
        titleView = findViewById(R.id.ys_title_bar_title);
        rightView = findViewById(R.id.ys_title_bar_right);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.YsTitleBar, defStyleAttr, 0);
        titleView.setText(a.getString(R.styleable.YsTitleBar_title));
        String rightText = a.getString(R.styleable.YsTitleBar_ysRightText);
        // Both values are read before recycling, because the TypedArray must not be touched once
        // it is recycled.
        a.recycle();
        rightView.setText(rightText);
        // Visibility is decided only here, so setRightClickListener alone never shows a right icon
        // whose ysRightText is missing or empty.
        rightView.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fallback finishes only when the view's own context is an Activity; a wrapped
                // context that is not an Activity makes the tap do nothing.
                if (navBackListener != null) {
                    navBackListener.OnDrawableLeftClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, a tap on the right icon is ignored.
                if (rightClickListener != null) {
                    rightClickListener.OnDrawableRightClick();
                }
            }
        });
    }

    /**
     * Overrides the title read from the attributes.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the default back action (finishing the activity).
     */
    public void setNavBackListener(DrawableLeftClickListener listener) {
        // Passing null brings back the default of finishing the activity, since the click handler
        // tests for null.
        navBackListener = listener;
    }

    public void setRightClickListener(DrawableRightClickListener listener) {
        // Passing null makes taps on the right icon do nothing.
        rightClickListener = listener;
    }

    public interface DrawableLeftClickListener {
        void OnDrawableLeftClick();
    }

    public interface DrawableRightClickListener {
        void OnDrawableRightClick();
    }
}
