/*
 * Shows short notification banners at the top of the current activity, one at a time, and queues
 * any that arrive while one is visible. Every public entry funnels into the private show, which
 * hops to the main thread, appends a DialogRequest to the queue and calls showNextIfIdle. That
 * method pops a request only when no tracked dialog is showing, builds a TopDialog for it and
 * registers a dismiss listener that calls showNextIfIdle again, so each dismissal pulls in the
 * next banner. The queue and the weak current-dialog reference are only touched on the main
 * thread, which is why neither is synchronized.
 */
package com.ys7.saas.common.core.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 顶部推送 Dialog 管理器，采用队列机制：
 * - 当前无 Dialog 在显示时，立即显示
 * - 当前已有 Dialog 在显示时，新消息加入队列
 * - 当前 Dialog 消失后，自动显示队列中下一条消息
 */
public final class TopPushDialogManager {

    /**
     * Used whenever a request's timeout is zero or negative.
     */
    private static final long DEFAULT_AUTO_DISMISS_MILLIS = 2000L;
    /**
     * Moves calls from background threads onto the main looper, so queue and dialog access stay on
     * one thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Weak, so the manager does not keep a dismissed dialog or its activity reachable; both null
     * and a cleared referent mean no banner is tracked.
     */
    private static WeakReference<TopDialog> sCurrentDialogRef;

    /**
     * First in, first out; requests wait here while a banner is visible.
     */
    private static final Queue<DialogRequest> sPendingQueue = new ArrayDeque<>();

    private TopPushDialogManager() {
    }

    /**
     * Called after show so the window exists; a null window leaves the flags untouched.
     */
    private static void configurePassThroughTouch(TopDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Keep touches outside dialog window passing through while inside window remains clickable.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // With FLAG_NOT_FOCUSABLE set, clearing this flag keeps the window from interacting with
        // the input method, so the banner can sit above an open keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * 关闭当前顶部推送 Dialog，随后显示队列中的下一条消息。
     */
    public static void dismissCurrent() {
        // On the main thread the dismissal happens synchronously; from other threads it is posted
        // and happens later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> dismissCurrentInternal(false));
            return;
        }
        dismissCurrentInternal(false);
    }

    /**
     * A banner is attached only to an activity that is neither finishing nor destroyed.
     */
    private static boolean isActivityAvailable(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The empty title is replaced by the default title string when the banner is built.
     */
    public static void show(String message, @Nullable Runnable onClickAction) {
        show(
                "",
                message,
                null,
                0,
                DEFAULT_AUTO_DISMISS_MILLIS,
                onClickAction
        );
    }

    /**
     * An iconResId of 0 keeps the icon the layout already has, and an autoDismissMillis of 0 or
     * less becomes 2000 ms.
     */
    public static void show(String title, String message, @DrawableRes int iconResId, long autoDismissMillis, @Nullable Runnable onClickAction) {
        show(
                title,
                message,
                null,
                iconResId,
                autoDismissMillis,
                onClickAction
        );
    }

    /**
     * 显示带设备名的顶部推送。
     * prefix 为前缀文案，deviceName 为设备名，suffix 为后缀文案。
     */
    public static void showWithDeviceName(String prefix, String deviceName, String suffix, @Nullable Runnable onClickAction) {
        // A null message plus exactly three parts selects the device-name row instead of the plain
        // message line.
        show(
                "",
                null,
                new String[]{prefix, deviceName, suffix},
                0,
                DEFAULT_AUTO_DISMISS_MILLIS,
                onClickAction
        );
    }

    /**
     * Shows at most one banner per call; later banners come from the dismiss listener.
     */
    private static void showNextIfIdle() {
        Dialog current = sCurrentDialogRef == null ? null : sCurrentDialogRef.get();
        if (current != null && current.isShowing()) {
            return;
        }

        DialogRequest next = sPendingQueue.poll();
        if (next == null) {
            // Clears a reference left over from a dismissed or collected dialog.
            sCurrentDialogRef = null;
            return;
        }

        Activity activity = LifecycleList.getCurrentActivity();
        // Each skipped request is dropped, not retried. The recursion consumes one queued request
        // per call, so with no usable activity the whole queue is drained.
        if (!isActivityAvailable(activity)) {
            // 当前 Activity 不可用，跳过此条消息，尝试处理下一条
            showNextIfIdle();
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default strings.
        String title = TextUtils.isEmpty(next.title) ? activity.getString(R.string.ys_top_push_default_title) : next.title;
        String message = TextUtils.isEmpty(next.message) ? activity.getString(R.string.ys_top_push_default_message) : next.message;
        // A non-positive timeout falls back to the default, e.g. 0 or -500 becomes 2000 ms. The
        // builder lambdas capture next, so each banner keeps its own request.
        TopDialog.Builder builder = new TopDialog.Builder(activity)
                .setDialogLayout(R.layout.top_push_dialog_layout)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTopOffsetPx(getTopOffsetPx(activity))
                .setAutoDismissMillis(next.autoDismissMillis > 0 ? next.autoDismissMillis : DEFAULT_AUTO_DISMISS_MILLIS)
                .setContentClickViewId(R.id.topPushRoot)
                .setCancelable(false)
                .setOnContentClickListener(view -> {
                    if (next.onClickAction != null) {
                        next.onClickAction.run();
                    }
                })
                .setOnDialogViewCreatedListener((dialog, view) -> {
                    // Every lookup is null-checked, so a layout lacking one of these ids only
                    // skips that field.
                    TextView tvTitle = dialog.findViewById(R.id.tvTopPushTitle);
                    TextView tvMsg = dialog.findViewById(R.id.tvTopPushMessage);
                    View deviceRow = dialog.findViewById(R.id.llTopPushMessageDevice);
                    TextView tvPrefix = dialog.findViewById(R.id.tvTopPushMsgPrefix);
                    TextView tvDeviceName = dialog.findViewById(R.id.tvTopPushMsgDeviceName);
                    TextView tvSuffix = dialog.findViewById(R.id.tvTopPushMsgSuffix);
                    ImageView ivIcon = dialog.findViewById(R.id.ivTopPushIcon);
                    if (tvTitle != null) {
                        tvTitle.setText(title);
                    }
                    // Any other length, or null, shows the plain message instead, which may be the
                    // default message.
                    if (next.deviceNameParts != null && next.deviceNameParts.length == 3) {
                        if (tvMsg != null) {
                            tvMsg.setVisibility(View.GONE);
                        }
                        if (deviceRow != null) {
                            deviceRow.setVisibility(View.VISIBLE);
                        }
                        if (tvPrefix != null) {
                            tvPrefix.setText(next.deviceNameParts[0]);
                        }
                        if (tvDeviceName != null) {
                            tvDeviceName.setText(next.deviceNameParts[1]);
                        }
                        if (tvSuffix != null) {
                            tvSuffix.setText(next.deviceNameParts[2]);
                        }
                    } else {
                        if (deviceRow != null) {
                            deviceRow.setVisibility(View.GONE);
                        }
                        if (tvMsg != null) {
                            tvMsg.setVisibility(View.VISIBLE);
                            tvMsg.setText(message);
                        }
                    }
                    if (ivIcon != null) {
                        // The icon is made visible even when no resource was given, so the
                        // layout's own drawable shows.
                        if (next.iconResId != 0) {
                            ivIcon.setImageResource(next.iconResId);
                        }
                        ivIcon.setVisibility(View.VISIBLE);
                    }
                })
                .setOnDismissListener(dialog -> {
                    // The reference is cleared only if it no longer points at a showing dialog. If
                    // another banner is already up, showNextIfIdle returns without showing
                    // anything.
                    Dialog dismissedDialog = sCurrentDialogRef == null ? null : sCurrentDialogRef.get();
                    if (dismissedDialog == null || !dismissedDialog.isShowing()) {
                        sCurrentDialogRef = null;
                    }
                    showNextIfIdle();
                });

        // Showing first gives configurePassThroughTouch a window to set flags on. Recording the
        // reference last marks the manager busy until this dialog's dismiss listener runs.
        TopDialog dialog = builder.create();
        dialog.show();
        configurePassThroughTouch(dialog);
        sCurrentDialogRef = new WeakReference<>(dialog);
    }

    private static void show(
            String title,
            @Nullable String message,
            @Nullable String[] deviceNameParts,
            @DrawableRes int iconResId,
            long autoDismissMillis,
            @Nullable Runnable onClickAction
    ) {
        // The posted call re-enters this same method on the main thread, where this branch is
        // skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> show(
                    title,
                    message,
                    deviceNameParts,
                    iconResId,
                    autoDismissMillis,
                    onClickAction
            ));
            return;
        }

        sPendingQueue.offer(new DialogRequest(
                title,
                message,
                deviceNameParts,
                iconResId,
                autoDismissMillis,
                onClickAction
        ));

        // If a banner is already showing, the new request simply waits in the queue.
        showNextIfIdle();
    }

    private static void dismissCurrentInternal(boolean withoutAnimation) {
        Dialog dialog = sCurrentDialogRef == null ? null : sCurrentDialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            // Zero window animations make the dismissal have no exit animation; dismissCurrent
            // always passes false.
            if (withoutAnimation && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(0);
            }
            dialog.dismiss();
        }
        // Re-reads the reference after dismiss. If both this call and the dismiss listener reach
        // showNextIfIdle, the second one sees the new banner showing and does nothing.
        if (sCurrentDialogRef == null || sCurrentDialogRef.get() == null || !sCurrentDialogRef.get().isShowing()) {
            sCurrentDialogRef = null;
            showNextIfIdle();
        }
    }

    private static int getTopOffsetPx(Activity activity) {
        // Gives a 4 dp gap below the top, converted to pixels for the activity's density.
        return ViewUtil.dp2px(activity, 4f);
    }

    /**
     * Holds one queued banner unchanged until it is shown; an iconResId of 0 and a null
     * onClickAction mean no icon change and no click action.
     */
    private static final class DialogRequest {
        final String title;
        final String message;
        /** 长度为 3 时依次为：前缀文案、设备名、后缀文案 */
        final String[] deviceNameParts;
        final int iconResId;
        final long autoDismissMillis;
        /** 提示点击后执行的操作，为空表示无点击行为 */
        final Runnable onClickAction;

        DialogRequest(String title, String message, String[] deviceNameParts, int iconResId, long autoDismissMillis, @Nullable Runnable onClickAction) {
            this.title = title;
            this.message = message;
            this.deviceNameParts = deviceNameParts;
            this.iconResId = iconResId;
            this.autoDismissMillis = autoDismissMillis;
            this.onClickAction = onClickAction;
        }
    }
}
