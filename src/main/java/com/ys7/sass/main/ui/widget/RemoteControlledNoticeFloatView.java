/*
 * Shows a draggable overlay window while this device is being remotely controlled, with the
 * controller's name and avatar, an elapsed-time counter and buttons to end the session.
 * attachToWindow adds it to the WindowManager and starts a 60-second wait for the controller.
 * onConnected then fills in the message, starts the one-second clock and schedules a 5-second
 * auto-collapse. Expanded and collapsed layouts are swapped by toggling view groups and padding,
 * and size changes and drag ends go through adjustPosition, which pins the window to the left or
 * right edge and clamps it vertically. Sensitive-app and record-permission events force the
 * expanded warning layout and block collapsing until cleared, while dismiss tears everything down
 * and nulls layoutParams, which the touch and positioning code use as their guard.
 */
package com.ys7.sass.main.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.oblatix.ezdesign.basic.EDToast;
import com.facebook.react.bridge.Arguments;
import com.videogo.ezhybridnativesdk.EZReactContextManager;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.core.event.FloatViewDismissEvent;
import com.ys7.saas.common.core.event.RequestRecordPermissionFromFloatViewEvent;
import com.ys7.saas.common.core.event.SensitiveAppOpenStatusEvent;
import com.ys7.saas.common.core.ui.widget.util.StatusBarUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.sass.main.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 被控制通知悬浮窗
 * <p>支持展开/收起两种状态，收起时自动吸附到屏幕边缘</p>
 */
public class RemoteControlledNoticeFloatView extends LinearLayout {

    private static final String TAG = "RemoteControlledNoticeFloatView";

    @BindView(R.id.tvUserName)
    TextView tvUserName;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.tvTimeCounting)
    TextView tvTimeCounting;
    @BindView(R.id.tvFinish)
    TextView tvFinish;
    @BindView(R.id.ivCollapse)
    ImageView ivCollapse;
    @BindView(R.id.groupCollapse)
    Group groupCollapse;

    @BindView(R.id.vRedDot)
    View vRedDot;
    @BindView(R.id.groupExpand)
    Group groupExpand;
    @BindView(R.id.ivExpand)
    ImageView ivExpand;

    private GradientDrawable finishButtonBackground;

    /**
     * Set by startTimeCounting, whose task posts timeUpdateRunnable once a second;
     * stopTimeCounting, called from dismiss, cancels the Timer and clears this reference.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Spacing in pixels from dp_20, used as the expanded padding and the gap kept from the screen
     * edges. It is also the base for the elevation (padding / 10) and the finish-button stroke
     * width (padding / 20).
     */
    private int padding = 0;
    /**
     * Null before attachToWindow and after a successful dismiss; dispatchTouchEvent and
     * adjustPosition treat null as "no window" and skip their window work.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Bound to the main looper so every runnable posted here touches views on the UI thread;
     * dismiss clears all of its pending callbacks in one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isExpanded = true; // 默认展开
    /**
     * Becomes true once a move passes the 10 px threshold; while true, moves reposition the window
     * and the event is consumed instead of reaching child views.
     */
    private boolean isDragging = false;
    // 自动收起延迟时间 (ms)
    private static final int AUTO_COLLAPSE_DELAY_MS = 5000;

    // 屏幕尺寸（用于边缘吸附）
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * How long attachToWindow waits for the controller to connect before waitingTimeoutRunnable
     * ends the session.
     */
    private static final int WAITING_TIMEOUT_MS = 60000;
    // 状态栏高度
    private int statusBarHeight = 0;
    @BindView(R.id.ivAvatar)
    ImageView ivUserAvatar;
    /**
     * 我们在dispatchTouchEvent中收到的按下状态的硬件坐标、悬浮窗布局坐标
     */
    private float windowStartX;
    private float windowStartY;
    private float touchDownRawX;
    private float touchDownRawY;

    @BindView(R.id.ivWarning)
    ImageView ivWarning;
    @BindView(R.id.viewNoticeFloatWarning)
    ConstraintLayout viewNoticeFloatWarning;
    @BindView(R.id.tvWarningFinish)
    TextView tvWarningFinish;
    @BindView(R.id.tvWarningUserName)
    TextView tvWarningUserName;
    @BindView(R.id.ivWarningAvatar)
    ImageView ivWarningUserAvatar;
    @BindView(R.id.tvTip)
    TextView tvTip;
    @BindView(R.id.tvWarningCollapse)
    ImageView tvWarningCollapse;

    @BindView(R.id.tvWarningTimeCounting)
    TextView tvWarningTimeCounting;

    /**
     * Warning flags: while either is true, collapse() returns early and expand() shows the warning
     * layout in place of the normal one.
     */
    private boolean isSensitiveAppOpened;
    private boolean isRecordPermissionClosed;
    // 记录位置信息（用于展开/收起后恢复位置）
    private int savedWindowY;

    /**
     * All three constructors funnel into initView, so the layout is inflated and bound however the
     * view is created.
     */
    public RemoteControlledNoticeFloatView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RemoteControlledNoticeFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RemoteControlledNoticeFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        // Used as the smallest allowed window y in adjustPosition and as the base of the initial y
        // in attachToWindow.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(context);
        // 获取不到状态栏高度时使用默认值
        if (statusBarHeight <= 0) {
            statusBarHeight = getResources().getDimensionPixelSize(R.dimen.dp_44); // 默认44dp
        }

        LayoutInflater.from(context).inflate(R.layout.view_remote_controlled_notice_float, this, true);
        // Binding must follow inflation; every @BindView field is null until this line runs.
        ButterKnife.bind(this);

        // The name comes from the pending request held by WebSocketManager and is written to both
        // the normal and the warning layout, since either one may be the visible one.
        tvUserName.setText(WebSocketManager.getInstance().getRequestUsername());
        tvWarningUserName.setText(WebSocketManager.getInstance().getRequestUsername());
        padding = getResources().getDimensionPixelSize(R.dimen.dp_20);
        setElevation(padding / 10f);
        //finish按钮背景
        finishButtonBackground = new GradientDrawable();
        finishButtonBackground.setShape(GradientDrawable.RECTANGLE);
        finishButtonBackground.setStroke(padding / 20, ContextCompat.getColor(context, R.color.ed_incorrect_color));
        finishButtonBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_5));

        tvFinish.setBackground(finishButtonBackground);

        // Both finish buttons close the overlay first, then tell RemoteControlledManager to stop
        // being controlled.
        tvWarningFinish.setOnClickListener(v -> {
            dismiss();
            RemoteControlledManager.getInstance().stopToBeControl();
        });
        tvFinish.setOnClickListener(v -> {
            dismiss();
            RemoteControlledManager.getInstance().stopToBeControl();
        });
        //红点
        GradientDrawable redDotBackground = new GradientDrawable();
        redDotBackground.setShape(GradientDrawable.RECTANGLE);
        redDotBackground.setColor(ContextCompat.getColor(context, R.color.ed_incorrect_color));
        redDotBackground.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_3));

        vRedDot.setBackground(redDotBackground);
        // These click listeners still fire because dispatchTouchEvent passes non-drag taps on to
        // super, after handleButtonTap has kept toggle from also running.
        ivCollapse.setOnClickListener(v -> {
            collapse();
        });
        ivExpand.setOnClickListener(v -> {
            expand();
        });
        setPaddingRelative(padding, padding, padding, padding);

        // Starts in the expanded state to match isExpanded = true; the collapsed group appears
        // only after collapse().
        groupCollapse.setVisibility(GONE);
        // 设置背景 - 圆角背景
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(ContextCompat.getColor(context, R.color.ed_system_backgrounds_secondary));
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp_8));
        setBackground(background);

        // 获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size is read once here and reused by attachToWindow and adjustPosition for edge
        // snapping and vertical clamping.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

    }

    /**
     * Adds the view as a system overlay and starts the wait for the controller.
     * TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission for addView to succeed.
     */
    public synchronized void attachToWindow() {
        // Starts the avatar loads before the window is added; Glide fills both image views
        // asynchronously.
        loadUserAvatar();

        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // A fresh LayoutParams is built on each call. The x set below is only a first guess,
        // because adjustPosition(true, false) recomputes x from the measured width once the view
        // is added.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // 使用 FLAG_NOT_TOUCH_MODAL 而不是 FLAG_NOT_TOUCHABLE
        // 这样既不会阻挡焦点，又能让触摸事件穿透到窗口内的 View
        // FLAG_LAYOUT_NO_LIMITS 允许窗口超出屏幕边界
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSPARENT;
        //自适应
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // 初始位置：右上角（状态栏下方）
        layoutParams.x = screenWidth - getMeasuredWidth() - padding;
        layoutParams.y = statusBarHeight + padding;

        windowManager.addView(this, layoutParams);

        // 设置窗口背景为透明
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

        // 初始化后立即调整位置
        adjustPosition(true, false);
        // If RemoteControlledManager still reports no connection after WAITING_TIMEOUT_MS, the
        // runnable ends the session; dismiss removes it if the overlay closes first.
        mainHandler.postDelayed(waitingTimeoutRunnable, WAITING_TIMEOUT_MS);
    }

    /**
     * 加载用户头像
     */
    private void loadUserAvatar() {
        // Loads the same header URL into the normal and the warning avatar with a circular crop.
        // With no request action, no custom content or no URL, both views keep what the layout
        // gives them.
        WebSocketRemoteControlReqNoAuthAction action = WebSocketManager.getInstance().getRequestAction();
        if (action != null && action.getCustomContentObj() != null &&
                action.getCustomContentObj().getHeaderUrl() != null) {
            Glide.with(getContext().getApplicationContext())
                    .load(action.getCustomContentObj().getHeaderUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.mine_default_head)
                            .error(R.drawable.mine_default_head)
                            .circleCrop())
                    .into(ivUserAvatar);
            Glide.with(getContext().getApplicationContext())
                    .load(action.getCustomContentObj().getHeaderUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.mine_default_head)
                            .error(R.drawable.mine_default_head)
                            .circleCrop())
                    .into(ivWarningUserAvatar);
        }
    }

    /**
     * Called once the controller has connected. It fills the message with the action label, shows
     * the clock in whichever layout is active, re-fits the window to the new content, starts the
     * one-second clock and schedules the first auto-collapse.
     */
    public void onConnected() {
        LogUtils.d(TAG, " onConnected");
        // 设置消息文本
        tvMessage.setText(String.format(getContext().getResources().getString(R.string.float_view_message), WebSocketManager.getInstance().getActionLabel(getContext())));

        if (!isRecordPermissionClosed && !isSensitiveAppOpened) {
            tvTimeCounting.setVisibility(VISIBLE);
        } else {
            tvWarningTimeCounting.setVisibility(VISIBLE);
        }
        // 调整位置
        adjustPosition(false, false);
        // 开启计时器
        mainHandler.postAtFrontOfQueue(timeUpdateRunnable);

        // 启动自动收起定时器
        mainHandler.postDelayed(autoCollapseRunnable, AUTO_COLLAPSE_DELAY_MS);
    }

    /**
     * show and hide only change visibility; the window stays added to WindowManager and the
     * handler callbacks keep running.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            LogUtils.d(TAG, "悬浮窗已重新显示");
        }
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
            LogUtils.d(TAG, "悬浮窗已隐藏");
        }
    }

    /**
     * 关闭悬浮窗
     */
    public void dismiss() {
        // Everything runs inside one try, so a failure in removeView, such as the view not being
        // attached, is logged instead of thrown. On success, windowManager and layoutParams are
        // nulled, which turns later touch dragging and adjustPosition into no-ops.
        try {
            sendCloseTipEvent();
            EventBus.getDefault().post(new FloatViewDismissEvent());
            stopTimeCounting();
            // Passing null removes every pending runnable on this handler: the clock,
            // auto-collapse and the wait timeout.
            mainHandler.removeCallbacksAndMessages(null);
            if (windowManager != null) {
                windowManager.removeView(this);
            }
            windowManager = null;
            layoutParams = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "dismiss", e);
        }
    }

    /**
     * 自动收起计时器
     */
    private final Runnable autoCollapseRunnable = new Runnable() {
        @Override
        public void run() {
            if (isExpanded) {
                collapse();
            }
        }
    };
    /**
     * Ends the session only if the controller has not connected by then; a connected session
     * leaves the overlay untouched.
     */
    private final Runnable waitingTimeoutRunnable = () -> {
        if (RemoteControlledManager.getInstance().remoteConnected) return;
        LogUtils.d(TAG,"waitingTimeoutRunnable 等待主控进入超时");
        EDToast.Companion.show(getContext(), "等待主控进入超时", 0);
        dismiss();
        RemoteControlledManager.getInstance().stopToBeControl();
    };

    /**
     * 每秒刷新时长
     */
    private final Runnable timeUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeText();
            // Re-posting from inside run() keeps a one-second loop going on the main thread with
            // no extra thread.
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 折叠悬浮窗到边缘
     */
    private void collapse() {
        // While a warning is shown the overlay stays expanded, so auto-collapse and the collapse
        // button do nothing.
        if (isSensitiveAppOpened || isRecordPermissionClosed) {
            return;
        }
        mainHandler.removeCallbacks(autoCollapseRunnable);
        isExpanded = false;
        groupCollapse.setVisibility(VISIBLE);
        groupExpand.setVisibility(GONE);
        // Collapsed padding is two fifths of the full padding in integer math: with padding 60 it
        // is 60 / 5 * 2 = 24.
        setPaddingRelative(padding / 5 * 2, padding / 5 * 2, padding / 5 * 2, padding / 5 * 2);
        if (layoutParams != null) {
            // Restores the y saved on the last expand or drag end, so the small bubble goes back
            // to where it sat before expanding.
            layoutParams.y = savedWindowY;
            adjustPosition(false, false);
        }
    }

    /**
     * 展开悬浮窗到原始状态
     */
    private void expand() {
        LogUtils.d(TAG, "expandFloatView,isRecordPermissionClosed:" + isRecordPermissionClosed + ",isSensitiveAppOpened:" + isSensitiveAppOpened);
        // 记录当前垂直位置，收起时恢复
        if (layoutParams != null) {
            savedWindowY = layoutParams.y;
        }
        isExpanded = true;
        groupCollapse.setVisibility(GONE);
        // The warning layout replaces the normal one and its own clock is shown; the callers then
        // set the warning text and icon.
        if (isRecordPermissionClosed || isSensitiveAppOpened) {
            tvWarningTimeCounting.setVisibility(VISIBLE);
            tvTimeCounting.setVisibility(GONE);
            groupExpand.setVisibility(GONE);
            viewNoticeFloatWarning.setVisibility(VISIBLE);
        } else {
            tvWarningTimeCounting.setVisibility(GONE);
            tvTimeCounting.setVisibility(VISIBLE);
            groupExpand.setVisibility(VISIBLE);
            viewNoticeFloatWarning.setVisibility(GONE);
        }
        setPaddingRelative(padding, padding, padding, padding);
        // Re-fits the window after the size change, then schedules auto-collapse, which collapse()
        // refuses while a warning is active.
        adjustPosition(false, false);
        mainHandler.postDelayed(autoCollapseRunnable, AUTO_COLLAPSE_DELAY_MS);
    }

    /**
     * 切换展开/收起状态
     */
    private void toggle() {
        // Reached only from a non-drag tap that handleButtonTap did not claim.
        if (isExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private CharSequence buildRecordPermissionTip() {
        // Characters 0 to 19 are colored yellow and characters 20 to 23 form the clickable link.
        // These indexes are tied to this exact text, so changing the wording means recomputing
        // them.
        SpannableString spannableString = new SpannableString("录屏权限丢失，主控已无法观看屏幕。请点击前往授权 ");
        //提示部分设置黄色
        spannableString.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.ys_yellow)),
                0,
                20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        //去授权设置成品牌色
        ClickableSpan clickSpan = new ClickableSpan() {
            // Tapping the link posts RequestRecordPermissionFromFloatViewEvent on EventBus;
            // whoever subscribes handles the permission request.
            public void onClick(@NonNull View widget) {
                EventBus.getDefault()
                        .post(
                                new RequestRecordPermissionFromFloatViewEvent());
            }

            // Drops the default link underline and paints the link in the brand color.
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.brand_color));
            }
        };
        spannableString.setSpan(clickSpan, 20, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 使 TextView 支持点击（只有可点击的部分会响应）
        tvTip.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置高亮颜色为透明，避免点击时的高亮背景
        tvTip.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tvTip.setClickable(false); // TextView 本身不可点击，只有 ClickableSpan 可点击
        return spannableString;
    }

    private void showRecordPermissionWarning() {

        // Text, color and icon are set on the shared warning view; the callers run expand() first
        // so that view is visible.
        tvTip.setText(buildRecordPermissionTip());
        tvTip.setTextColor(getResources().getColor(R.color.ys_yellow));
        ivWarning.setImageResource(R.drawable.ic_warning_yellow);
    }

    /**
     * Plain text with no spans, replacing the permission tip when only the sensitive-app state
     * applies.
     */
    private void showSensitiveAppWarning() {
        tvTip.setText("敏感应用防护中，画面已停止传输");
        tvTip.setTextColor(getResources().getColor(R.color.ys_green));
        ivWarning.setImageResource(R.drawable.ic_warning_green);
    }

    /**
     * A background Timer thread whose only job is posting timeUpdateRunnable to the main handler,
     * starting at once and then every 1000 ms.
     */
    private void startTimeCounting() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.postAtFrontOfQueue(timeUpdateRunnable);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Cancels the Timer thread; a cancelled Timer never runs timerTask again, so that field is
     * left as is.
     */
    private void stopTimeCounting() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Elapsed time is computed from RemoteControlledManager.connectedTime on every tick rather
     * than counted, so delayed ticks do not make the clock drift.
     */
    private void updateTimeText() {
        long startTime = RemoteControlledManager.getInstance().connectedTime;
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - startTime;
        String timeText = formatDuration(duration);
        tvTimeCounting.setText(timeText);
        tvWarningTimeCounting.setText(timeText);
        // In the collapsed bubble the red dot flips visibility on every tick, giving a one-second
        // blink; INVISIBLE keeps its space so the layout does not shift.
        if (!isExpanded) {
            vRedDot.setVisibility(vRedDot.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Before attach or after dismiss there is no window to move, so events pass straight to
        // the children.
        if (layoutParams == null) {
            return super.dispatchTouchEvent(event);
        }

        float dx, dy;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下时的窗口位置和手指位置
                windowStartX = layoutParams.x;
                windowStartY = layoutParams.y;
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // 计算移动距离
                dx = event.getRawX() - touchDownRawX;
                dy = event.getRawY() - touchDownRawY;

                // 判断是否开始拖动(移动距离超过阈值)
                float DRAG_THRESHOLD = 10;
                if (Math.abs(dx) > DRAG_THRESHOLD || Math.abs(dy) > DRAG_THRESHOLD) {
                    isDragging = true;
                    // 拖动时取消自动收起
                    mainHandler.removeCallbacks(autoCollapseRunnable);
                }

                // 如果正在拖动,更新窗口位置
                if (isDragging) {
                    // Position is the start position plus total finger travel, not a per-move
                    // increment, so rounding does not accumulate.
                    layoutParams.x = (int) (windowStartX + dx);
                    layoutParams.y = (int) (windowStartY + dy);
                    windowManager.updateViewLayout(this, layoutParams);
                    // Consuming moves while dragging keeps child views from acting on the gesture.
                    return true;
                }
                break;

            // UP falls through into CANCEL so both end a drag the same way; only UP is treated as
            // a tap.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // 处理拖动结束后的位置调整
                if (isDragging) {
                    // 拖动结束后，如果已展开状态，重新计时自动收起
                    if (isExpanded) {
                        mainHandler.postDelayed(autoCollapseRunnable, AUTO_COLLAPSE_DELAY_MS);
                    }
                    // 释放到放下位置(实现吸附效果)
                    adjustPosition(false, true);
                    // The snapped y becomes the position collapse() restores.
                    savedWindowY = layoutParams.y;
                    isDragging = false;
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Toggling happens before super dispatches the UP. A tap on the body of the
                    // overlay switches state, while a tap on an active button leaves that button's
                    // listener to act alone.
                    if (!handleButtonTap(event)) {
                        toggle();
                    }
                }
                break;
        }

        // After a tap isDragging is false, so the event reaches the children and their click
        // listeners.
        return isDragging || super.dispatchTouchEvent(event);
    }

    /**
     * 判断触摸事件是否在按钮上，如果是则不处理 Toggle
     *
     * @param event 触摸事件
     * @return true 如果点击在按钮上，false 否则
     */
    private boolean handleButtonTap(MotionEvent event) {
        // Raw coordinates are screen coordinates, matching getLocationOnScreen in isPointInView,
        // so no window offset is needed.
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        // 仅收起状态，点击放大按钮才有效果
        if (!isExpanded && isPointInView(ivExpand, rawX, rawY)) {
            LogUtils.d(TAG, "点击放大按钮");
            return true;
        }
        // 仅展开状态，点击收起按钮才有效果
        if (isExpanded && isPointInView(ivCollapse, rawX, rawY)) {
            LogUtils.d(TAG, "点击缩小按钮");
            return true;
        }
        // 仅展开状态，点击结束按钮才有效果
        if (isExpanded && (isPointInView(tvFinish, rawX, rawY) || isPointInView(tvWarningFinish, rawX, rawY))) {
            LogUtils.d(TAG, "点击结束按钮");
            return true;
        }
        return false;
    }

    /**
     * 判断触摸点是否在指定 View 上
     */
    private boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        // Builds the view's on-screen rectangle, with all four edges counted as inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float viewLeft = location[0];
        float viewTop = location[1];
        float viewRight = viewLeft + view.getWidth();
        float viewBottom = viewTop + view.getHeight();
        return x >= viewLeft && x <= viewRight && y >= viewTop && y <= viewBottom;
    }

    /**
     * Measures the content, then decides x and clamps y. init forces the right edge, and dragging
     * snaps to the side that holds the center: with screenWidth 1080, width 300, padding 60 and x
     * 400, the center is 550, which is at least 540, so x becomes 1080 - 300 - 60 = 720. Otherwise
     * a window at x == padding stays left and any other x moves to the right edge.
     */
    private void adjustPosition(boolean init, boolean dragging) {
        if (windowManager == null || layoutParams == null) return;

        // measure(0, 0) uses UNSPECIFIED specs, giving the natural size of the current expanded or
        // collapsed layout.
        measure(0, 0);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // With no measured size there is no sensible edge position, so the window is left
        // unchanged.
        if (width <= 0 || height <= 0) return;

        // The center is taken before x is rewritten, so snapping follows where the finger dropped
        // the window.
        int center = layoutParams.x + (width / 2);

        // 初始化时直接设置到右上角
        if (init) {
            layoutParams.x = screenWidth - width - padding;
        }

        // 水平位置:根据拖动后的中心点决定左右边缘(边缘吸附)
        if (dragging) {
            // 判断应该吸附到哪一边
            if (center < screenWidth / 2) {
                // 中心点在屏幕左半部,吸附到左边
                layoutParams.x = padding;
            } else {
                // 中心点在屏幕右半部,吸附到右边
                layoutParams.x = screenWidth - width - padding;
            }
        } else {
            // 其他情况保持当前水平位置(已经在左右边缘)
            // 确保不会跑到中间
            if (layoutParams.x == padding) {
                // 保持在左边
                layoutParams.x = padding;
            } else {
                // 保持在右边
                layoutParams.x = screenWidth - width - padding;
            }
        }

        // 垂直位置:只限制在安全范围内,不吸附上下边缘
        // 最小值:状态栏下方
        if (layoutParams.y < statusBarHeight) {
            // The top limit is statusBarHeight itself, but the bottom correction leaves a padding
            // gap: with screenHeight 2000, height 300, padding 60 and y 1800, y becomes 1640.
            layoutParams.y = statusBarHeight;
        }
        // 最大值:屏幕底部
        else if (layoutParams.y + height > screenHeight) {
            layoutParams.y = screenHeight - height - padding;
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    private String formatDuration(long durationMillis) {
        // Integer division drops partial seconds: 3,725,000 ms gives 3725 s, 62 min and 1 h, shown
        // as "01:02:05". Hours are not wrapped, so a session past 99 hours shows more than two
        // hour digits.
        long seconds = durationMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes % 60, seconds % 60);
    }

    private void sendCloseTipEvent() {
        // Tells the React Native side, through EZReactContextManager, to close its matching tip
        // notice; the payload is an empty map.
        EZReactContextManager.sendEvent("closeControlledTipNotice", Arguments.createMap());
    }

    /**
     * Opening a sensitive app forces expansion and the green warning. Closing it re-expands to the
     * normal layout only if the flag was set, so repeated "closed" events do nothing.
     */
    public void onSensitiveAppOpenStatus(SensitiveAppOpenStatusEvent event) {
        LogUtils.d(TAG, "收到onSensitiveAppOpenStatusEvent," + event.isOpened);
        // The record-permission warning takes precedence. While it is active, sensitive-app
        // changes only update the flag.
        if (isRecordPermissionClosed) {
            isSensitiveAppOpened = event.isOpened;
            return;
        }
        if (event.isOpened) {
            LogUtils.d(TAG, "检测到敏感应用打开，悬浮窗警告处理");
            isSensitiveAppOpened = true;
            expand();
            showSensitiveAppWarning();
        } else {
            if (isSensitiveAppOpened) {
                LogUtils.d(TAG, "检测到敏感应用关闭，悬浮窗取消警告处理");
                isSensitiveAppOpened = false;
                expand();
            }
        }
    }

    /**
     * Permission loss forces expansion and the yellow warning with its link, and repeats that on
     * every "closed" event. Restoring the permission re-expands and, when a sensitive app is still
     * open, falls back to the sensitive-app warning.
     */
    public void onRecordPermissionChange(boolean isRecordPermissionClosed) {
        LogUtils.d(TAG, "onRecordPermissionChangeEvent,isRecordPermissionClosed:" + isRecordPermissionClosed);
        if (isRecordPermissionClosed) {
            LogUtils.d(TAG, "被控中检测到录屏权限丢失，悬浮窗警告处理");
            this.isRecordPermissionClosed = true;
            expand();
            showRecordPermissionWarning();
        } else {
            if (this.isRecordPermissionClosed) {
                LogUtils.d(TAG, "被控中检测到录屏权限恢复，取消悬浮窗警告");
                this.isRecordPermissionClosed = false;
                expand();
                if (isSensitiveAppOpened) {
                    showSensitiveAppWarning();
                }
            }
        }
    }


}
