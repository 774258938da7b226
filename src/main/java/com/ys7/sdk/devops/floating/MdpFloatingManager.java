/*
 * init builds a round 48dp button on the right side of the screen. hide only sets it to GONE and
 * keeps it in MdpLifecycle, so it follows activity changes invisibly, while remove takes it out of
 * MdpLifecycle.
 */
package com.ys7.sdk.devops.floating;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ys7.sdk.devops.DevOps;

/**
 * MDP 入口悬浮按钮：显示在前台页面右侧，单击打开 DevOps 工具面板。
 * 配置了 showFloatingButton 时 init 后即显示。
 */
public class MdpFloatingManager {

    private static final MdpFloatingManager INSTANCE = new MdpFloatingManager();

    private TextView button;
    private boolean added;

    public static MdpFloatingManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        float density = application.getResources().getDisplayMetrics().density;
        // Converts 48dp to pixels; at density 2.75 this gives 132px.
        int size = (int) (48 * density);
        button = new TextView(application);
        button.setText("MDP");
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCC1E88E5);
        button.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        params.rightMargin = (int) (8 * density);
        button.setLayoutParams(params);
        button.setOnClickListener(v -> DevOps.openPanelActivity());
        // DevOps.getConfig() must already be set when init runs.
        if (DevOps.getConfig().isShowFloatingButton()) {
            show();
        }
    }

    public boolean isShowing() {
        // After hide, added is still true but the button is GONE, so this returns false; show
        // makes it visible again.
        return added && button.getVisibility() == View.VISIBLE;
    }

    public void show() {
        added = true;
        button.setVisibility(View.VISIBLE);
        MdpLifecycle.getInstance().addView(button);
    }

    public void hide() {
        button.setVisibility(View.GONE);
    }

    public void remove() {
        added = false;
        MdpLifecycle.getInstance().removeView(button);
    }

    /**
     * 显示按钮并放大一下，提示它的位置
     */
    public void showGuide() {
        show();
        // Scales the button to 1.5 times over 300 ms, then back to normal over another 300 ms.
        button.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300)
                .withEndAction(() -> button.animate().scaleX(1f).scaleY(1f).setDuration(300));
    }
}
