package com.ys7.saas.remote.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.saas.control.R;
import com.ys7.saas.tools.MMKVUtil;

/**
 * First-use guide laid over the control page. It shows until it is tapped once; the tap is
 * remembered, so later sessions no longer show it.
 */
public class GuideView extends FrameLayout {

    public GuideView(@NonNull Context context) {
        this(context, null);
    }

    public GuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_remote_control_guide, this);
        setOnClickListener(v -> {
            MMKVUtil.setShowGuide(true);
            setVisibility(View.GONE);
        });
    }

    /**
     * Shows the guide unless it has been dismissed before.
     */
    public void updateVisibility() {
        setVisibility(MMKVUtil.getShowGuide() ? View.GONE : View.VISIBLE);
    }
}
