package com.ys7.saas.remote.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.saas.control.R;

/**
 * The "more" panel under the control bar: guide, settings and the remote machine's reboot, lock,
 * unlock and shutdown. Watch sessions (control type "2") only get guide and settings.
 */
public class MoreDialogView extends FrameLayout {

    public interface OnControlClickListener {
        void onGuideClick();

        void onRebootClick();

        void onLockScreenClick();

        void onSettingClick();

        void onShutdownClick();

        void onUnlockScreenClick();

        void onCloseClick();
    }

    private static final String CONTROL_TYPE_WATCH = "2";

    private OnControlClickListener listener;
    private final View rebootView;
    private final View lockView;
    private final View unlockView;
    private final View shutdownView;

    public MoreDialogView(@NonNull Context context) {
        this(context, null);
    }

    public MoreDialogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_remote_control_more_dialog, this);
        rebootView = findViewById(R.id.tv_more_reboot);
        lockView = findViewById(R.id.tv_more_lock);
        unlockView = findViewById(R.id.tv_more_unlock);
        shutdownView = findViewById(R.id.tv_more_shutdown);
        findViewById(R.id.tv_more_guide).setOnClickListener(v -> {
            if (listener != null) listener.onGuideClick();
        });
        findViewById(R.id.tv_more_setting).setOnClickListener(v -> {
            if (listener != null) listener.onSettingClick();
        });
        findViewById(R.id.iv_more_close).setOnClickListener(v -> {
            if (listener != null) listener.onCloseClick();
        });
        rebootView.setOnClickListener(v -> {
            if (listener != null) listener.onRebootClick();
        });
        lockView.setOnClickListener(v -> {
            if (listener != null) listener.onLockScreenClick();
        });
        unlockView.setOnClickListener(v -> {
            if (listener != null) listener.onUnlockScreenClick();
        });
        shutdownView.setOnClickListener(v -> {
            if (listener != null) listener.onShutdownClick();
        });
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        this.listener = listener;
    }

    public void setControlType(String controlType) {
        int visibility = CONTROL_TYPE_WATCH.equals(controlType) ? View.GONE : View.VISIBLE;
        rebootView.setVisibility(visibility);
        lockView.setVisibility(visibility);
        unlockView.setVisibility(visibility);
        shutdownView.setVisibility(visibility);
    }

    /**
     * Height the panel takes at the bottom of the screen, measured at the screen width when it has
     * not been laid out yet.
     */
    public int getDialogHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
