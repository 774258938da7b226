/*
 * Shows the live video of a remote desktop that plays through the shared player from
 * RemoteControlManager, and turns touches, a draggable on-screen mouse, the phone keyboard and a
 * custom keyboard into mouse and key input sent back through the same manager. The player's
 * display callback drives setup. The first frame and every later size change size the container,
 * scale the texture, hide the waiting screen and cancel the 10 s start timeout. One second later
 * the callback centers the mouse, starts stats polling every 2 s and arms a 5 s no-frame watchdog.
 * Panel state lives in the selected flags of the keyboard and more buttons, and
 * updateBottomMargin, fed by animators and the keyboard listener, keeps the bottom bar, side
 * views, gesture area and mouse in step. Disconnect notices, peer quit, frame loss, the cancel
 * link and the quit dialogs all end the page through scheduleExit.
 */
package com.ys7.saas.remote.control;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.oblatix.ezdesign.modal.EDAlert;
import com.oblatix.ezdesksdk.bean.DownsideStats;
import com.oblatix.ezdesksdk.bean.MonitorInfo;
import com.facebook.react.bridge.WritableNativeMap;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.action.DisconnectRemoteControlNoticeEvent;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.JsonUtils;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.event.MonitorConnectEvent;
import com.ys7.saas.common.core.event.MonitorDisconnectEvent;
import com.ys7.saas.common.core.event.UploadAppEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.FileUtil;
import com.ys7.saas.common.core.util.ScreenOrientationTool;
import com.ys7.saas.common.core.util.ScreenUtils;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.control.R;
import com.ys7.saas.remote.control.contract.RemoteControlContract;
import com.ys7.saas.remote.control.keyboard.CustomKeyboardView;
import com.ys7.saas.remote.control.presenter.RemoteControlPresenter;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SoftKeyboardUtil;
import com.ys7.saas.tools.StringUtils;
import com.ys7.saas.tools.socket.RemoteControlDeviceInfoLocal;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主动远控页面
 * <p>
 * 用于显示和控制远程设备的屏幕
 * 包含视频播放、手势控制、键盘输入等功能
 */
@Route(path = "/remote/control/RemoteControlActivity")
public class RemoteControlPageActivity extends YsBaseActivity implements RemoteControlContract.View, RemoteControlManager.RemoteControlListener, SafeInputDebouncer.SendCallback {

    /**
     * Minimum time the waiting screen stays up after creation. A tenth of it (100 ms) is also the
     * settle delay after orientation changes and overlay rotation callbacks, and the full value
     * delays the drag-boundary refresh after rotation.
     */
    private static final long LAYOUT_DELAY_MS = 1000L;
    /**
     * Length of the 30-to-90 waiting progress animation; the bar stops at 90, since this class
     * sets progress nowhere else.
     */
    private static final long PROGRESS_ANIM_DURATION_MS = 1500L;
    /**
     * Upper bound on reposts of updateVideoTexture while the container has not finished layout;
     * the shared retryCount is reset only by a pass that reaches the scaling step.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * If no frame of a new size has been handled within this window after onCreate, the start
     * timeout fires handleTimeout and the page closes.
     */
    private static final long FIRST_FRAME_TIMEOUT_MS = 10000L;
    /**
     * Values of the routed control_type parameter: CONTROL_TYPE_CONTROL enables the auto-lock
     * choice on quit, CONTROL_TYPE_WATCH hides the mouse and keyboard entries in findViews.
     */
    public static final String CONTROL_TYPE_CONTROL = "1";
    public static final String CONTROL_TYPE_WATCH = "2";
    /**
     * Minimum gap between mouse-boundary refreshes driven by matrix changes during pinch or pan;
     * 66 ms allows about 15 refreshes a second.
     */
    private static final long THROTTLE_INTERVAL_MS = 66L;
    /**
     * How long after the latest orientation change keyboard-height callbacks are held back before
     * the last one is replayed.
     */
    private static final long ROTATING_TIMEOUT_MS = 500L;
    /**
     * Both the polling period of frameCheckRunnable and the silence limit: a check runs every 5 s
     * and exits when the last frame is more than 5 s old, so a stall is caught between about 5 and
     * 10 s after the last frame.
     */
    private static final long FRAME_TIMEOUT_MS = 5000L;
    /**
     * Delay between the first exit request and finish(); any further request inside it is ignored
     * by the isExiting guard.
     */
    private static final long EXIT_DELAY_MS = 300L;
    private static final String TAG = RemoteControlPageActivity.class.getSimpleName();
    private ScreenSelectionView screenSelectionView;
    private ConstraintLayout screenSelectionLayout;
    CustomKeyboardView keyboardView;
    private TextView switchDesktopText;
    private Runnable initTimeoutRunnable;
    private EDAlert secondConfirmDialog;
    private RadioGroup keyboardTypeGroup;
    private ImageView signalIcon;
    private ScreenOrientationTool orientationTool;
    private RelativeLayout signalDetailLayout;
    private ImageView signalPinIcon;
    private OrientationChangeListener orientationListener;
    private TextView bitrateText;
    private DisplayManager displayManager;
    private TextView delayText;
    View rootView;
    private TextView fpsText;
    /**
     * Bottom margin last applied by updateBottomMargin, which may be a keyboard height, a dialog
     * height or an animation frame value; it is the baseline for the grow-or-shrink decision and
     * for skipping repeated values.
     */
    private int lastKeyboardHeight;
    private TextView linkText;
    /**
     * Set when the quit flow starts with the phone keyboard panel open, and read by
     * restoreKeyboardState if the user cancels.
     */
    private boolean shouldRestoreKeyboard;
    private Button phoneKeyboardButton;
    private Button winKeyboardButton;
    private ImageView moreButtonIcon;
    private FrameLayout moreLayout;
    private ImageView moreIcon;
    private ImageView fullScreenIcon;
    private boolean isConfigChanging;
    private FrameLayout fullScreenLayout;
    private EditText inputEditText;
    private RemoteControlContract.Presenter presenter;
    private DraggableMouseView mouseView;
    private GuideView guideView;

    /**
     * Injected by ARouter from the route extra; compared with the CONTROL_TYPE constants and
     * passed to the more panel and to the React Native settings screen.
     */
    @Autowired(name = "control_type")
    String controlType;
    private Player player;
    private SafeInputDebouncer inputDebouncer;
    /**
     * Port number taken from RemoteControlManager; every call on player here passes it along.
     */
    private int playerPort;
    private EDAlert disconnectDialog;
    private Dialog autoLockDialog;
    private TextureView textureView;
    FrameLayout videoContainer;
    private ValueAnimator progressAnimator;
    private GestureOverlayView gestureOverlay;
    private ValueAnimator keyboardAnimator;
    private TextView disconnectLoadingText;
    /**
     * Short side of the real display in pixels, fixed in onCreate: the screen width in portrait
     * and the height in landscape.
     */
    private int screenHeightPx;
    private TextView disconnectText;
    /**
     * Long side of the real display in pixels, fixed in onCreate: the screen height in portrait
     * and the width in landscape.
     */
    private int screenWidthPx;
    private ProgressBar progressBar;
    /**
     * Refreshed by updateNavigationBarInset and subtracted in the portrait limits for mouse, side
     * handle and margin checks.
     */
    private int navigationBarHeight;
    private LinearLayout waitingLayout;
    private RelativeLayout controlBottomLayout;
    private CardView controlBottomCard;
    private DraggableSideView sideView;
    private MouseDraggableSideView mouseSideView;
    MoreDialogView moreDialogView;
    private ImageView collapseIcon;
    private FrameLayout mouseLayout;
    private ImageView mouseIcon;
    private FrameLayout keyboardLayout;
    private ImageView hideKeyboardIcon;
    private LinearLayout switchKeyboardLayout;
    private String lastInputText = "";
    /**
     * 30 dp in pixels, set in onCreate; added to keyboard heights in portrait so the bottom bar
     * sits that much higher.
     */
    private int extraBottomOffset = 0;
    /**
     * Main-thread handler that owns the delayed work here; onDestroy clears it, which cancels
     * stats polling, frame checks, timeouts and a pending exit together.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 2 s. It is first posted one second after a video size is known, and
     * each size change removes it before posting again, so only one loop runs.
     */
    private Runnable statsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStats();
            handler.postDelayed(this, 2000L);
        }
    };
    /**
     * True until the mouse hides for the first time; only that first hide anchors the side handle
     * with positionMouseSideView.
     */
    private boolean needCenterMouse = true;
    /**
     * Scratch objects reused by updateVideoRect so each transform callback does not allocate.
     */
    private int[] videoLocation = new int[2];
    private RectF videoRect = new RectF();
    /**
     * Creation time, used by hideWaitingLayoutDelayed to keep the waiting screen up for at least
     * LAYOUT_DELAY_MS.
     */
    private final long createTimeMillis = System.currentTimeMillis();
    /**
     * Decoded frame size from the player, -1 until the first onDisplay; toVideoX, toVideoY and the
     * container sizing need real values, and updateVideoTexture returns early while either is not
     * positive.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * Chosen by updateVideoFitMode from isPortrait; onCreate replaces this starting FIT_CENTER
     * before any frame arrives.
     */
    private VideoFitMode fitMode = VideoFitMode.FIT_CENTER;
    private int retryCount = 0;
    /**
     * Orientation the layout math currently assumes. After onCreate it changes only inside
     * handleOrientationChange's delayed runnable, so it lags the configuration by 100 ms.
     */
    boolean isPortrait = true;
    /**
     * Latest visible video area reported by the gesture overlay; mouse centering reads it right
     * after updateMouseVisibleRect refreshes it.
     */
    private RectF visibleRect = new RectF();
    /**
     * True from an orientation change until rotatingTimeoutRunnable fires; while set, keyboard
     * callbacks are parked in the pending fields and updateMouseSideMaxY leaves the side handle
     * where it is.
     */
    private boolean isRotating = false;
    /**
     * Uptime of the last mouse-boundary refresh, compared against THROTTLE_INTERVAL_MS.
     */
    private long lastMatrixUpdateTime = 0L;
    private float bottomBarHeight = 0.0F;
    private float sideViewHeight = 0.0F;
    /**
     * Latest keyboard callback received during rotation; only the most recent pair is kept, and
     * both are cleared once replayed.
     */
    private Integer pendingKeyboardHeight = null;
    private Boolean pendingKeyboardVisible = null;
    /**
     * 190 dp in pixels; the mouse view's size as used when centering it on a point.
     */
    private float mouseSize = 0.0F;
    private float lastBottomBarHeight = 0.0F;
    /**
     * The only path here that clears isRotating; it is rescheduled on every orientation change, so
     * quick successive rotations stretch the window.
     */
    private Runnable rotatingTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onRotationFinished("timeout");
        }
    };
    /**
     * Written on each displayed frame by the player callback and read by checkFrameTimeout on the
     * main thread; startFrameTimeoutCheck also resets it so the watchdog starts from a fresh
     * baseline.
     */
    private long lastFrameTime = 0L;
    private float lastMouseY = 0.0F;
    /**
     * Side handle position within the band from the top safe inset down to the bottom card,
     * captured before rotation. Example: inset 80, handle at 480, card at 1680 gives 400 / 1600 =
     * 0.25, restored proportionally by updateLayoutForOrientation.
     */
    private float mouseYRatio = 0.5F; //0~1
    private boolean isExiting = false;
    /**
     * Runs once per scheduleExit. It clears the guard first and does nothing more if the activity
     * is already finishing. Otherwise it finishes every page opened above this one, sends the exit
     * event, stops the SDK connection and finishes.
     */
    private final Runnable exitRunnable = () -> {
        isExiting = false;
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        clearActivitiesAboveSelf();
        RemoteControlEvent.sendExitControlPageEvent();
        LogUtils.debug(TAG, "退出了远控界面！");
        RemoteControlManager.getInstance().stopConnectSdk();
        this.finish();
    };
    /**
     * Reposts itself even after it has requested an exit; the loop ends when onDestroy clears the
     * handler.
     */
    private Runnable frameCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkFrameTimeout();
            handler.postDelayed(this, FRAME_TIMEOUT_MS);
        }
    };
    private boolean isScreenshotPending = false;
    /**
     * Makes the first-frame reporting in onDisplay run once per activity.
     */
    private boolean isFirstFrame = true;
    /**
     * While true the signal overlay stays open: neither the icon toggle nor an outside touch hides
     * it.
     */
    private boolean isSignalLocked = false;
    /**
     * Records whether showSideBar or hideSideBar ran last; a tap on the black area toggles between
     * them.
     */
    private boolean isSideBarShown = false;
    /**
     * Set by handleOrientationChange so the next updateLayoutForOrientation re-anchors the side
     * handle above the card instead of restoring mouseYRatio.
     */
    private boolean needMouseReposition = false;
    /**
     * Remembers that the side handle was visible when rotation began; it is hidden during rotation
     * and shown again 300 ms after relayout.
     */
    private boolean restoreSideViewVisible = false;

    /**
     * 延迟执行退出页面，避免重复触发
     */
    private void scheduleExit() {
        // A second call within the delay window returns here, so overlapping triggers such as a
        // disconnect notice and a peer quit end the page once.
        if (isExiting) {
            return;
        }
        isExiting = true;
        handler.postDelayed(exitRunnable, EXIT_DELAY_MS);
    }

    /**
     * Hands the overlay's transformed on-screen video rect to the mouse as its boundary and stamps
     * the time for the throttle.
     */
    private void refreshMouseRect() {
        mouseView.setBoundary(gestureOverlay.getTransformedVideoRectOnScreen());
        lastMatrixUpdateTime = SystemClock.uptimeMillis();
    }

    private void throttledRefreshMouseRect() {
        long now = SystemClock.uptimeMillis();
        // Example: last refresh at uptime 1000 ms; a call at 1050 is dropped, one at 1070
        // refreshes. A dropped call is not queued for later.
        if (now - lastMatrixUpdateTime < THROTTLE_INTERVAL_MS) {
            return;
        }
        refreshMouseRect();
    }

    /**
     * 切换信号详情浮层的显示/隐藏
     * 当浮层已显示且未锁定时隐藏，否则显示并刷新数据
     */
    private void toggleSignalDetail() {
        // A pinned overlay is never hidden here; tapping the icon then only refreshes the numbers.
        if (signalDetailLayout.getVisibility() == View.VISIBLE && !isSignalLocked) {
            signalDetailLayout.setVisibility(View.GONE);
        } else {
            signalDetailLayout.setVisibility(View.VISIBLE);
            refreshStats();
        }
    }


    /**
     * Keeps the TextureView at the decoded frame's pixel size and fits it to the container through
     * view scale and translation rather than by resizing it. It runs after each size change once
     * the container has been posted, and 100 ms after orientation changes.
     */
    final void updateVideoTexture() {
        if (textureView == null || videoContainer == null) {
            return;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        // Reuses existing FrameLayout params so their other fields survive; otherwise builds new
        // ones sized to the video.
        ViewGroup.LayoutParams textureLayoutParams = textureView.getLayoutParams();
        FrameLayout.LayoutParams fp;
        if (textureLayoutParams instanceof FrameLayout.LayoutParams) {
            fp = (FrameLayout.LayoutParams) textureLayoutParams;
        } else {
            fp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        }

        fp.width = videoWidth;
        fp.height = videoHeight;
        fp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(fp);

        // Falls back to the measured size when no layout pass has set the width or height yet.
        int containerWidth = videoContainer.getWidth() > 0 ? videoContainer.getWidth() : videoContainer.getMeasuredWidth();
        int containerHeight = videoContainer.getHeight() > 0 ? videoContainer.getHeight() : videoContainer.getMeasuredHeight();

        ViewGroup.LayoutParams containerLp = videoContainer.getLayoutParams();
        // Detects a container whose requested fixed size, set by updateLayoutForOrientation, still
        // differs from its actual size, meaning the new layout has not been applied.
        boolean containerLayoutNotFinished = containerLp != null
                && containerLp.width > 0
                && containerLp.height > 0
                && (containerWidth != containerLp.width || containerHeight != containerLp.height);

        // Reposts to the container's queue while the count is 0, 1 or 2; on the fourth call the
        // test fails and scaling proceeds with whatever size the container has.
        if (containerLayoutNotFinished && retryCount++ < MAX_RETRY_COUNT) {
            videoContainer.post(this::updateVideoTexture);
            return;
        }

        // With no usable size it retries the same way; once retries are spent the call only logs,
        // and the counter stays high until a pass reaches the scaling step.
        if (containerWidth <= 0 || containerHeight <= 0) {
            if (retryCount++ < MAX_RETRY_COUNT) {
                videoContainer.post(this::updateVideoTexture);
            } else {
                LogUtils.info(TAG, "updateTextureRenderFrame abort: container size not ready, video=" + videoWidth + "x" + videoHeight);
            }
            return;
        }
        retryCount = 0;

        // Example: a 1920x1080 video in a 1080x608 portrait container gives scaleX 0.5625 and
        // scaleY about 0.563; FIT_WIDTH picks 0.5625, so the scaled frame is 1080x607.5.
        float scaleX = containerWidth * 1.0f / videoWidth;
        float scaleY = containerHeight * 1.0f / videoHeight;

        float scale;
        switch (fitMode) {
            case FIT_WIDTH:
                scale = scaleX;
                break;
            case FIT_HEIGHT:
                scale = scaleY;
                break;
            case FIT_CENTER:
            default:
                scale = Math.min(scaleX, scaleY);
                break;
        }

        float scaledVideoWidth = videoWidth * scale;
        float scaledVideoHeight = videoHeight * scale;

        // Pivot at the frame's center, so scaling keeps the center where gravity CENTER placed it,
        // on the container's center.
        textureView.setPivotX(videoWidth / 2.0f);
        textureView.setPivotY(videoHeight / 2.0f);
        textureView.setScaleX(scale);
        textureView.setScaleY(scale);

        // Half the leftover space on each axis: 0 and 0.25 px in the example above. With
        // FIT_CENTER in a 1080x1920 container the same frame gives translationY (1920 - 607.5) / 2
        // = 656.25.
        float translationX = (containerWidth - scaledVideoWidth) / 2.0f;
        float translationY = (containerHeight - scaledVideoHeight) / 2.0f;

        textureView.setTranslationX(translationX);
        textureView.setTranslationY(translationY);

    }


    final void updateVideoFitMode() {
        // Portrait fills the width and landscape the height; FIT_CENTER remains only as the switch
        // default.
        fitMode = isPortrait ? VideoFitMode.FIT_WIDTH : VideoFitMode.FIT_HEIGHT;
        LogUtils.info(TAG, "updateVideoFitModeByOrientation isPortrait=" + isPortrait + ", mode=" + fitMode);
    }

    /**
     * Publishes the container's on-screen bounds, using its measured size, to the gesture overlay;
     * it runs after texture updates, transforms, cursor moves and rotation.
     */
    final void updateVideoRect() {
        videoContainer.getLocationOnScreen(videoLocation);
        videoRect.left = videoLocation[0];
        videoRect.top = videoLocation[1];
        videoRect.right = videoLocation[0] + videoContainer.getMeasuredWidth();
        videoRect.bottom = videoLocation[1] + videoContainer.getMeasuredHeight();
        gestureOverlay.setVideoRect(videoRect);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before children see the event, so a press outside closes the signal overlay even
        // when another view consumes the touch.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dismissSignalDetailOnTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void initData() {
        presenter.start();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        ARouter.getInstance().inject(this);
        new RemoteControlPresenter(this);

    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly; it always opens a quit dialog, either the auto-lock
        // choice or the plain confirmation.
        showConfirmQuitDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("OrientationChangeListener", "RemoteControlPageActivity:onConfigurationChanged");
        // Delegates to handleOrientationChange, which defers the actual relayout by 100 ms.
        handleOrientationChange(newConfig.orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //屏幕常亮
        Configuration configuration = getResources().getConfiguration();
        // Reads the starting orientation before fitMode, orientationTool and the layout helpers
        // depend on isPortrait.
        isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        updateVideoFitMode();
        int orientation = isPortrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        orientationTool = new ScreenOrientationTool(this, orientation);
        Display display = ((WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        // Stores the long side as screenWidthPx and the short side as screenHeightPx so neither
        // swaps on rotation. Example: a 1080x2400 display yields 2400 and 1080 in either
        // orientation.
        screenWidthPx = Math.max(realSize.x, realSize.y);
        screenHeightPx = Math.min(realSize.x, realSize.y);
        // Converts the fixed dp sizes once: keyboard offset, mouse size and bottom bar height.
        extraBottomOffset = dpToPx(30);
        mouseSize = ViewUtil.dip2px(this, 190);
        bottomBarHeight = ViewUtil.dip2px(this, 71);
        sideViewHeight = ViewUtil.dip2px(this, 190);
        ImmersionBar.with(this)
                .transparentStatusBar()//透明状态栏，不写默认透明色
                .statusBarDarkFont(false, 0.2f)
                .navigationBarEnable(false)
                .init();
        // Registers this page with the shared manager so its peer-quit and quit callbacks reach
        // this page.
        RemoteControlManager.getInstance().setRemoteControlListener(this);
        // findViews must run before initVideoViews and setupListeners, which attach listeners to
        // the views it finds.
        findViews();
        initPlayer();
        initVideoViews();
        setupListeners();
        new RemoteControlPresenter(this);
        startProgressAnimation();
        // Phone-keyboard text is batched here and delivered through onSend; 500 is the delay
        // passed to it.
        inputDebouncer = new SafeInputDebouncer(500L, this);

        // 启动首帧超时检测
        scheduleInitTimeout();
        // Applies the margins for the starting orientation; the work is posted so safe-area insets
        // can be read.
        applyOrientationLayout(configuration.orientation);

        // Only builds the display listener; onResume registers it and onPause removes it.
        initOrientationListener();

    }

    @Override
    public void onDestroy() {
        dismissAutoLockDialog();
        // Detaches the player's output from this page's surface before teardown.
        if (player != null) {
            player.setVideoWindowEx(playerPort, 0, null);
        }
        SoftKeyboardUtil.removeKeyboardListener();
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (inputDebouncer != null) {
            inputDebouncer.release();
        }

        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        if (keyboardAnimator != null) {
            keyboardAnimator.cancel();
            keyboardAnimator = null;
        }
        // Drops every pending callback on the main handler at once: stats and frame-check loops,
        // start and rotation timeouts, delayed screenshots and a pending exit.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(statsRunnable);
        orientationTool.onDestory();
        LogUtils.debug(TAG, "onDestroy");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectRemoteControlNoticeEvent(DisconnectRemoteControlNoticeEvent event) {
        // Leaves through scheduleExit, so it merges with any exit already pending.
        ToastUtils.toast(R.string.ys_remote_controlled_stopped);
        scheduleExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.debug(TAG, "onKeyDown: keyCode=" + keyCode);
        // Enter flushes text still waiting in the debouncer and is consumed; delete sends code 42,
        // the same code afterTextChanged sends when the text shrinks.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keycode = event.getKeyCode();
            // 回车键或删除键
            if (keycode == KeyEvent.KEYCODE_ENTER) {
                inputDebouncer.flush(); // 立即刷新剩余字符
                return true;
            } else if (keycode == KeyEvent.KEYCODE_DEL) {
                sendKeyEvent(42);
                LogUtils.debug(TAG, "onKeyDown：执行软键盘删除");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonitorConnectEventEvent(MonitorConnectEvent event) {
        LogUtils.debug(TAG, "onMonitorConnectEventEvent: 检测到新显示器连接");
        // Closes the screen picker; it is rebuilt from the manager's list on the next tap of the
        // switch button.
        showToast("检测到新显示器连接");
        screenSelectionLayout.setVisibility(View.GONE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMonitorDisconnectEvent(MonitorDisconnectEvent event) {
        LogUtils.debug(TAG, "onMonitorDisconnectEvent: 检测到显示器断开");
        showToast("检测到显示器断开");
        // Falls back to desktop 0 and its label whichever monitor left, then schedules a fresh
        // screenshot one second later.
        RemoteControlManager.getInstance().switchDesktop(0);
        switchDesktopText.setText("屏幕一");
        // 屏幕发生了变化，延迟刷新截图
        handler.postDelayed(this::captureFrame, 1000L);
        // With one monitor or none left, both the switch button and the picker are hidden.
        if (RemoteControlManager.getInstance().getMonitorInfos().size() <= 1) {
            switchDesktopText.setVisibility(View.GONE);
            screenSelectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses orientation tracking and unregisters the display listener; onResume reverses
        // both.
        orientationTool.onPause();
        if (displayManager != null && orientationListener != null) {
            displayManager.unregisterDisplayListener(orientationListener);
        }
    }

    @Override
    public void onPeerQuit() {
        LogUtils.debug(TAG, "onPeerQuit");
        ToastUtils.toast(R.string.remote_control_controlled_client_end_connect);
        scheduleExit();
    }


    @Override
    public void onQuit() {
        Log.e(TAG, "onQuit");
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationTool.onResume();
        if (displayManager != null && orientationListener != null) {
            // A null handler delivers display callbacks on the calling thread's looper, here the
            // main thread.
            displayManager.registerDisplayListener(orientationListener, null);
        }
        // Re-applies bar visibility on return: portrait shows the system bars, landscape hides
        // them.
        if (isPortrait){
            ImmersionBar.with(this)
                    .transparentStatusBar()//透明状态栏，不写默认透明色
                    .statusBarDarkFont(false, 0.2f)
                    .navigationBarEnable(false)
                    .hideBar(BarHide.FLAG_SHOW_BAR)
                    .init();
        }else {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Navigation bar height is read on focus gain as well as on rotation, and the
            // overlay's insets are set from it.
            updateNavigationBarInset();
        }
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.layout_remote_control_main_activity;
    }

    /**
     * 清理当前 Activity 之上（后开）的所有 Activity，保留自身。
     * 遍历 LifecycleList 从后往前，遇到自己就停止。
     */
    private void clearActivitiesAboveSelf() {
        // If this page is not tracked, nothing is finished, so pages outside its stack stay open.
        if (!LifecycleList.activityExist(this)) {
            LogUtils.debug(TAG, "clearActivitiesAboveSelf: current activity not in LifecycleList, skip clear");
            return;
        }
        boolean foundSelf = false;
        // Walks from the highest index down and finishes each entry until it meets this page;
        // lower entries stay. Example: with pages [A, this, B, C], C and then B are finished and
        // the walk stops.
        for (int i = LifecycleList.getSize() - 1; i >= 0; i--) {
            Activity activity = LifecycleList.getActivity(i);
            if (activity == null) {
                continue;
            }
            if (activity == this) {
                foundSelf = true;
                break;
            }
            activity.finish();
        }
        if (!foundSelf) {
            LogUtils.debug(TAG, "clearActivitiesAboveSelf: self is not in LifecycleList");
        }
    }

    /**
     * lastInputText is cleared before the EditText, so the afterTextChanged triggered by setText
     * compares two empty strings and sends nothing.
     */
    private void clearInputEditText() {
        lastInputText = "";
        inputEditText.setText("");
        LogUtils.debug(TAG, "clearInputEditText");
    }

    private void resetPanels() {
        // Closes whichever bottom panel is open, keyboard or more, with the margin animating back
        // to 0; used before the screen picker opens.
        if (keyboardLayout.isSelected()) {
            keyboardLayout.setSelected(false);
            setKeyboardPanelVisible(false);
        }
        if (moreLayout.isSelected()) {
            moreLayout.setSelected(false);
            collapseMoreDialog();
            moreDialogView.setVisibility(View.INVISIBLE);
        }
    }

    private void collapseMoreDialog() {
        // Animates the margin from the dialog height down to 0 and clears the more button; the
        // dialog view stays visible unless the caller hides it.
        animateKeyboardClose(moreDialogView.getDialogHeight());
        moreLayout.setSelected(false);
    }

    private void showSideBar() {
        // Hides the top buttons first, then collapses the bottom card into the side view, which
        // hides the card once it is placed.
        updateControlBarVisibility(false);
        if (sideView.getVisibility() != View.VISIBLE) {
            showSideView();
        }
        isSideBarShown = true;
    }

    private void dismissAutoLockDialog() {
        if (autoLockDialog != null) {
            autoLockDialog.dismiss();
            autoLockDialog = null;
        }
    }

    private void hideSideBar() {
        // updateControlBarVisibility runs while the side view is still visible and so makes the
        // card invisible; the next line shows it again before the side view is hidden.
        updateControlBarVisibility(true);
        controlBottomCard.setVisibility(View.VISIBLE);
        if (keyboardLayout.isSelected()) {
            switchKeyboardLayout.setVisibility(View.VISIBLE);
        }
        sideView.setVisibility(View.GONE);
        isSideBarShown = false;
    }

    /**
     * Grabs a JPEG of the current frame on a new thread into an 8,294,400-byte buffer (1920 x 1080
     * x 4), copies only the bytes the player reports and hands them to saveScreenshot on the main
     * thread. Nothing happens if getJPEG fails or reports zero bytes.
     */
    private void captureFrame() {
        LogUtils.debug(TAG, "getCapture");
        if (player != null) {
            new Thread(() -> {
                int jpegSize = 1920 * 1080 * 4;
                byte[] imageBuffer = new byte[jpegSize];
                Player.MPInteger imageSize = new Player.MPInteger();

                boolean result = player.getJPEG(playerPort, imageBuffer, imageBuffer.length, imageSize);
                LogUtils.debug(TAG, "getCapture result=" + result);
                if (result) {
                    int actualSize = imageSize.value;
                    if (actualSize > 0) {
                        byte[] imageData = new byte[actualSize];
                        System.arraycopy(imageBuffer, 0, imageData, 0, actualSize);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveScreenshot(imageData);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void refreshStats() {
        DownsideStats downsideStats = RemoteControlManager.getInstance().getDownsideStats();
        if (downsideStats != null) {
            updateSignalIcon(downsideStats);
            bitrateText.setText(String.format(Locale.getDefault(), "%dKBps", downsideStats.bitrateKbps));
            // Delay is capped at 9999, so 12000 ms shows as 9999ms.
            delayText.setText(String.format(Locale.getDefault(), "%dms", Math.min(downsideStats.delayMs, 9999)));
            fpsText.setText(String.format(Locale.getDefault(), "%dFPS", downsideStats.fps));
            linkText.setText(getLinkTypeText(downsideStats));
        }
        // Monitor info is refreshed on every tick. The switch button is re-evaluated only while
        // the picker is closed, the disconnect button visible and the switch button hidden, which
        // leaves the collapsed-bar state untouched.
        RemoteControlManager.getInstance().refreshMonitorInfo();
        if (screenSelectionLayout.getVisibility() != View.VISIBLE && disconnectText.getVisibility() == View.VISIBLE
                && switchDesktopText.getVisibility() != View.VISIBLE) {
            refreshSwitchDesktopVisibility();
        }
    }


    /**
     * 处理视频流获取超时
     * 发送取流超时埋点、停止连接、弹出提示、延迟退出页面
     */
    private void handleTimeout() {
        // Reports the loss, ends the session and stops the SDK, then finishes 1 s later directly,
        // without scheduleExit or closing pages above this one.
        if (this.isDestroyed() || this.isFinishing()) {
            LogUtils.debug(TAG, "handleTimeout return");
            return;
        }
        LogUtils.debug(TAG, "视频流获取超时，退出远控页面");
        RemoteControlEvent.sendSdkConnectionLostEvent("3", "biz_control");
        RemoteControlManager.getInstance().reportSessionNormalEnd();
        RemoteControlManager.getInstance().stopConnectSdk();
        // 弹出超时提示语
        showPlayTimeoutToast();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000L);
    }

    private void hideWaitingLayoutDelayed() {
        // Example: if the first size change is handled 400 ms after creation the hide waits 600
        // ms; after 1500 ms it runs at once.
        long elapsedTime = System.currentTimeMillis() - createTimeMillis;
        // 计算需要延迟的时间，保证等待页面至少显示1秒
        long remainingTime = Math.max(0, LAYOUT_DELAY_MS - elapsedTime);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The visibility check lets the hide, guide update and start-log upload happen
                // once, although every video size change calls this.
                if (waitingLayout.getVisibility() == View.VISIBLE) {
                    waitingLayout.setVisibility(View.GONE);
                    guideView.updateVisibility();
                    LogUtils.debug(TAG, "隐藏等待布局，elapsedTime=" + elapsedTime + "ms, remainingTime=" + remainingTime + "ms");
                    RemoteControlManager.getInstance().uploadStartLog();

                }
            }
        }, remainingTime);
    }

    /**
     * 首帧回调后需要立即刷新的数据入口。
     */
    private void onFirstFrameDisplayed() {
        // Runs directly inside the player callback, not through runOnUiThread;
        // refreshSwitchDesktopVisibility posts its view change to the view's queue.
        RemoteControlManager.getInstance().refreshMonitorInfo();
        RemoteControlManager.getInstance().resetMonitorState();

        // 首帧回调后初始化屏幕切换按钮可见性
        refreshSwitchDesktopVisibility();
    }

    private void setupListeners() {
        // Callbacks during rotation keep only the latest values, which onRotationFinished replays
        // when the rotation window ends.
        SoftKeyboardUtil.addKeyboardListener(this, new SoftKeyboardUtil.OnKeyboardHeightChangedListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight, boolean isVisible) {
                if (isRotating) {
                    pendingKeyboardHeight = keyboardHeight;
                    pendingKeyboardVisible = isVisible;
                    return;
                }
                RemoteControlPageActivity.this.onKeyboardHeightChanged(keyboardHeight, isVisible);
            }
        });

        switchDesktopText.setOnClickListener(v -> {
            // Closes panels and hides this button before the picker opens; the selection is set
            // before the list is supplied. With one monitor the button stays hidden and only a
            // toast appears.
            resetPanels();
            switchDesktopText.setVisibility(View.GONE);
            RemoteControlManager.getInstance().refreshMonitorInfo();
            if (RemoteControlManager.getInstance().getMonitorInfos().size() > 1) {
                screenSelectionLayout.setVisibility(View.VISIBLE);
                screenSelectionView.setSelectedPosition(RemoteControlManager.getInstance().getMonitorIndex());
                screenSelectionView.setScreens(RemoteControlManager.getInstance().getMonitorInfos());
            } else {
                LogUtils.debug(TAG, "屏幕数量不足，无法切换屏幕,隐藏切换菜单");
                showToast("已无法切换屏幕");
            }
        });

        // The icon toggles the overlay; the pin flips whether it may be dismissed.
        signalIcon.setOnClickListener(v -> toggleSignalDetail());
        signalPinIcon.setOnClickListener(v -> setSignalLocked(!isSignalLocked));

        // 拦截信号浮层内部点击，避免事件穿透
        signalDetailLayout.setOnClickListener(v -> {
            // 吞掉点击，阻止事件向下传递
        });

        // 点击空白区域关闭浮层
        screenSelectionLayout.setOnClickListener(v -> {
            switchDesktopText.setVisibility(View.VISIBLE);
            screenSelectionLayout.setVisibility(View.GONE);
        });

        screenSelectionView.setOnItemSelectedListener(new ScreenSelectionView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String screenName) {
                screenSelectionLayout.setVisibility(View.GONE);

                // 先刷新分屏信息
                RemoteControlManager.getInstance().refreshMonitorInfo();
                // Monitors are re-read before acting, since the list may have changed while the
                // picker was open. A position past the end falls back to desktop 0, a negative
                // position switches nothing, and either switch schedules a screenshot one second
                // later.
                int monitorSize = RemoteControlManager.getInstance().getMonitorInfos().size();
                if (monitorSize > 1) {
                    switchDesktopText.setVisibility(View.VISIBLE);
                } else {
                    switchDesktopText.setVisibility(View.GONE);
                }
                if (position >= 0) {
                    // 检查监视器数量是否超过当前位置
                    if (position >= monitorSize) {
                        showToast("该屏幕已不存在");
                        LogUtils.debug(TAG, "该屏幕已不存在，切换了屏幕一");
                        RemoteControlManager.getInstance().switchDesktop(0);
                        switchDesktopText.setText("屏幕一");
                        // 屏幕发生了变化，延迟刷新截图
                        handler.postDelayed(RemoteControlPageActivity.this::captureFrame, 1000L);
                    } else {
                        LogUtils.info(TAG, "切换了屏幕：" + position);
                        RemoteControlManager.getInstance().switchDesktop(position);
                        switchDesktopText.setText(screenName);
                        // 屏幕发生了变化，延迟刷新截图
                        handler.postDelayed(RemoteControlPageActivity.this::captureFrame, 1000L);
                    }
                }
            }
        });
        // The cancel link on the waiting screen sends a closed event and leaves through
        // scheduleExit.
        disconnectLoadingText.setOnClickListener(v -> {
            LogUtils.debug(TAG, "点击了取消连接按钮");
            RemoteControlEvent.sendSdkConnectionClosedEvent("biz_control");
            scheduleExit();
        });

        disconnectText.setOnClickListener(v -> showConfirmQuitDialog());


        keyboardView.setOnHeightChangeListener(new CustomKeyboardView.OnHeightChangeListener() {
            @Override
            public void onHeightChanged(int height) {
                // The custom keyboard's height becomes the bottom margin, plus the 30 dp offset in
                // portrait; e.g. 600 px at density 3 becomes 690.
                int paddingHeight = height;

                if (isPortrait) {
                    paddingHeight = height + extraBottomOffset;
                }

                updateBottomMargin(paddingHeight);
            }
        });

        // The two keyboard buttons act as a pair: selecting one deselects the other, and the panel
        // reopens with the chosen keyboard without the open animation.
        phoneKeyboardButton.setOnClickListener(v -> {
            phoneKeyboardButton.setSelected(true);
            winKeyboardButton.setSelected(false);
            showKeyboardPanel(false);
        });

        winKeyboardButton.setOnClickListener(v -> {
            winKeyboardButton.setSelected(true);
            phoneKeyboardButton.setSelected(false);
            showKeyboardPanel(false);
        });

        // The collapse icon folds the bottom card into the side view; tapping the side view
        // expands it again.
        collapseIcon.setOnClickListener(v -> showSideBar());

        sideView.setOnClickListener(v -> {
            LogUtils.debug("点击了侧边工具栏！");
            hideSideBar();
        });

        // Tapping the parked handle brings the mouse back with auto-hide on, and the handle hides
        // itself.
        mouseSideView.setOnSingleTapListener(view -> {
            mouseSideView.setVisibility(View.INVISIBLE);
            mouseView.setAutoHideEnabled(true);
            mouseView.show();
        });

        // Toggles the on-screen mouse; turning it off also disables auto-hide and hides the
        // handle, so neither shows.
        mouseLayout.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            mouseView.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
            if (v.isSelected()) {
                mouseView.setAutoHideEnabled(true);
                mouseView.show();
            } else {
                mouseView.setAutoHideEnabled(false);
                mouseSideView.setVisibility(View.INVISIBLE);
            }
        });

        // Keyboard and more panels exclude each other: opening the keyboard clears the more
        // button.
        keyboardLayout.setOnClickListener(v -> {
            v.setSelected(!v.isSelected());
            moreLayout.setSelected(false);
            setKeyboardPanelVisible(v.isSelected());
        });

        hideKeyboardIcon.setOnClickListener(v -> {
            keyboardLayout.setSelected(false);
            setKeyboardPanelVisible(false);
        });

        // Opening more hides the keyboard switch row first; showMoreDialog then closes the
        // keyboards themselves.
        moreLayout.setOnClickListener(v -> {
            switchKeyboardLayout.setVisibility(View.GONE);
            v.setSelected(!v.isSelected());
            keyboardLayout.setSelected(false);
            if (v.isSelected()) {
                showMoreDialog();
            } else {
                collapseMoreDialog();
            }
        });

        // 全屏切换
        fullScreenLayout.setOnClickListener(v -> {
            // Only asks orientationTool for the other orientation; no layout work happens in this
            // listener.
            if (isPortrait) {
                orientationTool.setManualLandscape();
            } else {
                orientationTool.setManualPortrait();
            }
        });

        // 设置输入框的回车键事件监听器
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an IME_NULL action carrying a key-down event sends code 40 and is consumed;
                // other actions get the default handling.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL) {
                    sendKeyEvent(40);
                    return true;
                }
                return false;
            }
        });


        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.debug(TAG, "onTextChanged beforeTextChanged s=" + s + ",start=" + start + ",count=" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.debug(TAG, "onTextChanged he s=" + s + ",start=" + start + ",before=" + before + ",count=" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG, "lastText：" + lastInputText);
                String currentText = s.toString();
                LogUtils.debug(TAG, "currentText：" + currentText);

                // 添加新字符
                if (currentText.length() > lastInputText.length()) {
                    // Diff by length only: when the text grows, the part past the old length is
                    // queued, e.g. "ab" to "abc" queues "c". Earlier characters are not compared,
                    // and same-length edits send nothing.
                    String newChar = currentText.substring(lastInputText.length());
                    if (newChar.length() > 0) {
                        inputDebouncer.queueText(newChar);
                    }
                    lastInputText = currentText; // 更新记录
                } else if (currentText.length() < lastInputText.length()) {
                    // 删除操作：发送删除键并清空输入框
                    sendKeyEvent(42);
                    LogUtils.debug(TAG, "afterTextChanged：执行软键盘删除");
                    // After the delete code goes out the box is emptied, so a shrink of any size
                    // reaches the remote as one delete and typing restarts from an empty box.
                    clearInputEditText();
                }
            }
        });

        setupMouseListeners();
    }

    /**
     * Each button action maps the mouse view's own X and Y through gestureOverlay.mapToVideo and
     * then toVideoX and toVideoY, and is dropped when mapping returns null. Left actions send 1
     * and release with 0 as sendTap does; right actions use 4 and middle actions 2 in the same
     * slot.
     */
    private void setupMouseListeners() {
        // 点击或双击点击按钮监听
        mouseView.setOnButtonClickListener(new DraggableMouseView.OnButtonClickListener() {
            @Override
            public void onLeftDrag(MotionEvent event) {
                // Sends 1 at the mouse position on every drag event; onLeftRelease ends the drag
                // with 0.
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 1, 0, 0);
                }
            }

            @Override
            public void onLeftDoubleTap() {
                LogUtils.debug(TAG, "onLeftButtonDoubleClick: x=" + mouseView.getX());
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    // Two complete taps at one point make a double click.
                    sendTap(pointF.x, pointF.y);
                    sendTap(pointF.x, pointF.y);
                }
            }

            @Override
            public void onHide() {
                mouseView.setVisibility(View.GONE);
                // Only the first hide anchors the handle above the bottom card; later hides leave
                // it where the user dragged it.
                if (needCenterMouse) {
                    positionMouseSideView();
                    needCenterMouse = false;
                }
                mouseSideView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onMoveEnd() {
                // Stops any overlay fling once the mouse stops moving, so the view stops panning
                // with it.
                gestureOverlay.cancelFling();
            }

            @Override
            public void onLeftLongPress() {
                LogUtils.debug(TAG, "onLeftButtonLongPress");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 1, 0, 0);
                }
            }

            @Override
            public void onMiddleDragEnd() {
                LogUtils.debug(TAG, "onMiddleButtonLongPress");
            }

            @Override
            public void onLeftClick() {
                LogUtils.debug(TAG, "onLeftButtonClick: x=" + mouseView.getX());
                LogUtils.debug(TAG, "onLeftButtonClick:y=" + mouseView.getY());
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    sendTap(pointF.x, pointF.y);
                }
            }

            @Override
            public void onRightLongPress() {
                LogUtils.debug(TAG, "onRightButtonLongPress");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 4, 0, 0);
                }
            }

            @Override
            public void onLeftRelease() {
                LogUtils.debug(TAG, "onLeftButtonLongPressUp");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 0, 0, 0);
                }
            }

            @Override
            public void onMiddleClick() {
                LogUtils.debug(TAG, "onMiddleButtonClick");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                // Press with 2 and release with 0 at the same point, following the sendTap
                // pattern.
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 2, 0, 0);
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 0, 0, 0);
                }
            }

            @Override
            public void onRightClick() {
                LogUtils.debug(TAG, "onRightButtonClick");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 4, 0, 0);
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 0, 0, 0);
                }
            }

            @Override
            public void onRightRelease() {
                LogUtils.debug(TAG, "onRightButtonLongPressUp");
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 0, 0, 0);
                }
            }

            @Override
            public void onCursorMoved() {
                // 鼠标位置改变了，更新视频区域显示
                updateVideoRect();
                // Forced rather than throttled, so the boundary follows each cursor move.
                updateMouseVisibleRect(null, true);
            }

            @Override
            public void onHorizontalMove(float deltaX, float y) {
                // Horizontal mouse movement pans the overlay by deltaX; onVerticalMove passes
                // deltaY the same way.
                gestureOverlay.fling(deltaX, 0.0F, y);
            }

            @Override
            public void onWheelRotate(float direction, float x, float y, int speed) {
                LogUtils.debug(TAG, "onDirectionChanged angle =" + direction + ",speed=" + speed);
                // 处理方向变化
                int finalX = toVideoX(x);
                int finalY = toVideoY(y);
                // The angle in degrees falls into four bands: 335 to 360 or 0 to 15 sends -2 in
                // the fourth argument, 170 to 205 sends 2 there, 75 to 105 sends -speed and 245 to
                // 285 sends speed in the fifth. Angles between bands, e.g. 40 or 300, send
                // nothing.
                if ((direction >= 335.0f && direction <= 360.0f) || (direction >= 0.0f && direction <= 15.0f)) {
                    // 向上滚轮
                    RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, -2, 0);
                } else if (direction >= 245.0f && direction <= 285.0f) {
                    // 向左滚轮
                    RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, 0, speed);
                } else if (direction >= 75.0f && direction <= 105.0f) {
                    // 向右滚轮
                    RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, 0, -speed);
                } else if (direction >= 170.0f && direction <= 205.0f) {
                    // 向下滚轮
                    RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, 2, 0);
                }
            }

            @Override
            public void onRightDrag(MotionEvent event) {
                PointF pointF = gestureOverlay.mapToVideo(mouseView.getX(), mouseView.getY());
                if (pointF != null) {
                    RemoteControlManager.getInstance().sendMouseInput(toVideoX(pointF.x), toVideoY(pointF.y), 4, 0, 0);
                }
            }

            @Override
            public void onVerticalMove(float deltaY, float y) {
                gestureOverlay.fling(0.0F, deltaY, y);
            }
        });
    }


    private void initPlayer() {
        player = RemoteControlManager.getInstance().getPlayer();
        playerPort = RemoteControlManager.getInstance().getPort();
        if (player != null) {
            player.setDisplayCB(playerPort, new PlayerCallBack.PlayerDisplayCB() {
                @Override
                public void onDisplay(int port, byte[] pBuf, int nSize, int width, int height, int nStamp, int nType, int nReserved) {
                    // Timestamp for the no-frame watchdog, taken on every frame before anything
                    // else.
                    lastFrameTime = System.currentTimeMillis();

                    // This part runs inside the callback itself; only the size-change work below
                    // is moved to the main thread.
                    if (isFirstFrame) {
                        isFirstFrame = false;
                        onFirstFrameDisplayed();
                        RemoteControlManager.getInstance().reportConnected();
                        RemoteControlEvent.sendDisplayFirstFrameEvent();
                        LogUtils.debug(TAG, "onDisplay首帧回调,port:" + port + "， mWidth=" + width + ",mHeight=" + height);
                    }

                    // 检查尺寸是否变化
                    if (videoWidth != width || videoHeight != height) {
                        LogUtils.info(TAG, "initPlayer onDisplay mWidth=" + width + ",mHeight=" + height);
                        // The new size is stored in the callback so later frames of the same size
                        // skip the block; the first frame always enters it because both start at
                        // -1.
                        videoWidth = width;
                        videoHeight = height;
                        // Main-thread work in order: size the container, then after its layout
                        // pass update the texture and video rect, then hide the waiting screen and
                        // cancel the start timeout.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 更新布局和渲染
                                updateLayoutForOrientation();
                                // 确保容器尺寸已经确定后再更新纹理
                                videoContainer.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVideoTexture();
                                        // 更新视频区域
                                        updateVideoRect();
                                    }
                                });
                                // 隐藏等待页面
                                hideWaitingLayoutDelayed();
                                // 清除初始超时任务
                                cancelInitTimeout();
                                // One second after a size change: screenshot, rect refresh, mouse
                                // centered in the visible rect, stats loop restarted and the frame
                                // watchdog armed. Example: visible rect 0,200 to 1080,807 with a
                                // 570 px mouse places it at x 255, y 218.5.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 截图
                                        captureFrame();
                                        updateVideoRect();
                                        // 更新触摸区域边界
                                        Matrix matrix = new Matrix();
                                        updateMouseVisibleRect(matrix, true);
                                        // 鼠标居中到可见区域
                                        mouseView.setX(visibleRect.left + visibleRect.width() / 2f - mouseSize / 2f);
                                        mouseView.setY(visibleRect.top + visibleRect.height() / 2f - mouseSize / 2f);
                                        handler.removeCallbacks(statsRunnable);
                                        handler.post(statsRunnable);
                                        // Portrait limits use the short side as width and the long
                                        // side minus the navigation bar as height; landscape uses
                                        // long by short. The side handle keeps 130 dp clear of the
                                        // bottom.
                                        if (isPortrait) {
                                            mouseView.setMaxCoordinates(screenHeightPx, screenWidthPx - navigationBarHeight);
                                            mouseSideView.setMaxY(screenWidthPx - navigationBarHeight - ViewUtil.dp2px(YsCoreSDK.getInstance().getContext(), 130));
                                        } else {
                                            mouseSideView.setMaxY((screenHeightPx - ViewUtil.dp2px(YsCoreSDK.getInstance().getContext(), 130)));
                                            mouseView.setMaxCoordinates(screenWidthPx, screenHeightPx);
                                        }
                                        startFrameTimeoutCheck();

                                    }
                                }, 1000L);//播放画面1s后update
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 启动超时检测
     */
    private void scheduleInitTimeout() {
        // Replaces any earlier reference; cancelInitTimeout removes whatever this posted.
        initTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                handleTimeout();
            }
        };
        handler.postDelayed(initTimeoutRunnable, FIRST_FRAME_TIMEOUT_MS);
    }

    private void findViews() {
        rootView = findViewById(android.R.id.content);
        // 远程操作等待页views
        progressBar = findViewById(R.id.remote_home_progressBar);
        waitingLayout = findViewById(R.id.ll_waiting);
        disconnectLoadingText = findViewById(R.id.tv_loading_disconnect);

        // 远程操作页 views
        disconnectText = findViewById(R.id.tv_control_disconnect);

        controlBottomLayout = findViewById(R.id.rl_control_bottom);
        controlBottomCard = findViewById(R.id.ll_control_bottom);
        sideView = findViewById(R.id.draggable_side_view);
        mouseSideView = findViewById(R.id.mouse_side_view);
        collapseIcon = findViewById(R.id.iv_shouqi);
        mouseLayout = findViewById(R.id.fl_mouse);
        mouseIcon = findViewById(R.id.iv_mouse);
        keyboardLayout = findViewById(R.id.fl_keyboard);
        hideKeyboardIcon = findViewById(R.id.iv_hide_keyboard);
        switchKeyboardLayout = findViewById(R.id.ll_switch_keyboard);
        keyboardTypeGroup = findViewById(R.id.rg_keyboard_type);
        screenSelectionView = findViewById(R.id.screen_selection_view);
        screenSelectionLayout = findViewById(R.id.layout_screen_selection_view);
        keyboardView = findViewById(R.id.keyboard_view);
        switchDesktopText = findViewById(R.id.tv_switch_desktop);
        signalIcon = findViewById(R.id.iv_signal);
        signalDetailLayout = findViewById(R.id.layout_signal_detail);
        signalPinIcon = findViewById(R.id.iv_signal_pin);
        bitrateText = findViewById(R.id.tv_signal_bitrate);
        delayText = findViewById(R.id.tv_signal_delay);
        fpsText = findViewById(R.id.tv_signal_fps);
        linkText = findViewById(R.id.tv_signal_link);
        phoneKeyboardButton = findViewById(R.id.btn_keyboard_phone);
        winKeyboardButton = findViewById(R.id.btn_keyboard_win);

        // Starting state before any stats arrive: full-signal icon, unpinned overlay, phone
        // keyboard selected.
        signalIcon.setImageResource(R.drawable.ic_remote_signal_level_3);
        setSignalLocked(false);
        phoneKeyboardButton.setSelected(true);
        winKeyboardButton.setSelected(false);

        moreLayout = findViewById(R.id.fl_more);
        moreIcon = findViewById(R.id.iv_more);
        fullScreenIcon = findViewById(R.id.iv_full_screen);
        fullScreenLayout = findViewById(R.id.fl_full_screen);

        // Watch mode hides the mouse and keyboard entries; the more panel also receives the
        // control type.
        if (CONTROL_TYPE_WATCH.equals(controlType)) {
            mouseLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.GONE);
        }
        inputEditText = findViewById(R.id.et_input);
        mouseView = findViewById(R.id.draggable_mouse_view);
        guideView = findViewById(R.id.guide_view);
        moreDialogView = findViewById(R.id.more_dialog_view);
        moreDialogView.setControlType(controlType);
        moreDialogView.setOnControlClickListener(new MoreDialogView.OnControlClickListener() {
            @Override
            public void onGuideClick() {
                navigateToGuidance();
                collapseMoreDialog();
            }

            @Override
            public void onRebootClick() {
                // Reboot, lock and shutdown each need a second confirmation naming the current
                // user and the operation.
                showSecondConfirmDialog(getString(R.string.remote_control_operation_restart), () -> {
                    RemoteControlManager.getInstance().reboot();
                });
            }

            @Override
            public void onLockScreenClick() {
                showSecondConfirmDialog(getString(R.string.remote_control_operation_lock), () -> {
                    RemoteControlManager.getInstance().lockScreen();
                });
            }

            @Override
            public void onSettingClick() {
                navigateToRnGuidance(0);
                collapseMoreDialog();
            }

            @Override
            public void onShutdownClick() {
                showSecondConfirmDialog(getString(R.string.remote_control_operation_shutdown), () -> {
                    RemoteControlManager.getInstance().shutDown();
                });
            }

            @Override
            public void onUnlockScreenClick() {
                // With no saved unlock password for this device, the settings screen opens with
                // openPsdModal set to 1; otherwise the unlock command is sent.
                RemoteControlDeviceInfoLocal deviceInfo = MMKVUtil.getDeviceLocalInfo(RemoteControlManager.getInstance().getTargetCode());
                String unlockPsd = deviceInfo != null ? deviceInfo.getPassword() : "";
                if (StringUtils.isEmpty(unlockPsd)) {
                    LogUtils.debug(TAG, "onUnLockScreenClicked：解锁密码为空，跳转设置解锁密码页面");
                    navigateToRnGuidance(1);
                } else {
                    RemoteControlManager.getInstance().unlockScreen();
                }
            }

            @Override
            public void onCloseClick() {
                collapseMoreDialog();
            }
        });

        FrameLayout gestureContainer = (FrameLayout) findViewById(R.id.video_container);
        // Posted so the container has been laid out before its rect becomes the mouse's drag
        // boundary.
        gestureContainer.post(() -> {
            Rect rect = new Rect();
            // getGlobalVisibleRect 会裁剪屏幕外部分，拿到真实可见区域
            gestureContainer.getGlobalVisibleRect(rect);
            mouseView.setDragBoundary(rect);
        });
    }

    private void syncBottomMarginWithPanels() {
        // More open sets the margin to the dialog height and nothing open sets 0; an open keyboard
        // leaves the margin to the keyboard paths.
        int dialogHeight = moreDialogView.getDialogHeight();
        if (moreLayout.isSelected()) {
            updateBottomMargin(dialogHeight);
        } else if (!keyboardLayout.isSelected()) {
            updateBottomMargin(0);
        }
    }

    private void restoreControlLayout() {
        // Hides the custom keyboard, restores the switch row or the side view depending on whether
        // the card is showing, and reopens a selected keyboard panel without animation.
        keyboardView.setVisibility(View.INVISIBLE);
        if (controlBottomCard.getVisibility() == View.VISIBLE) {
            if (keyboardLayout.isSelected()) {
                switchKeyboardLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showSideView();
        }
        if (keyboardLayout.isSelected()) {
            showKeyboardPanel(true);
        }
    }

    final void onViewConfigChangeDelayed() {
        isConfigChanging = true;
        LogUtils.debug("marginTest", TAG + ":延迟后执行onViewConfigChange");
        syncBottomMarginWithPanels();
        restoreControlLayout();
        isConfigChanging = false;
    }

    private void navigateToGuidance() {
        WritableNativeMap props = new WritableNativeMap();
        ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn")
                .navigateToRn("SaaS_IoT_RemoteControl", "Guidance", props);
    }

    private void updateNavigationBarInset() {

        // The stored height feeds mouse limits and margin checks; the overlay receives both bar
        // heights as insets.
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);

        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        LogUtils.info(TAG, "NavigationBar Height: " + navigationBarHeight + "px,statusBarHeight Height: " + statusBarHeight + "px");
        gestureOverlay.setInsets(navigationBarHeight, statusBarHeight);
    }


    private void refreshSwitchDesktopVisibility() {
        int monitorSize = RemoteControlManager.getInstance().getMonitorInfos().size();
        LogUtils.debug(TAG, "refreshTvSwitchDesktopVisibility monitorSize=" + monitorSize);
        if (switchDesktopText != null) {
            // The count is taken now but the visibility change is posted, so callers off the main
            // thread can use this method.
            switchDesktopText.post(() -> {
                switchDesktopText.setVisibility(monitorSize > 1 ? View.VISIBLE : View.GONE);
            });
        }
    }

    /**
     * 动态调整顶部元素的margin
     */
    final void adjustTopMargins() {
        // 设置tv_control_disconnect的topMargin
        TextView tvDisconnect = findViewById(R.id.tv_control_disconnect);
        // Re-reads both dimens at call time and truncates the float dimension to int.
        ViewGroup.MarginLayoutParams disconnectParams = (ViewGroup.MarginLayoutParams) tvDisconnect.getLayoutParams();
        disconnectParams.topMargin = (int) getResources().getDimension(R.dimen.disconnect_margin_top);
        tvDisconnect.setLayoutParams(disconnectParams);

        // 设置ll_top_left_actions的topMargin
        View llTopLeftActions = findViewById(R.id.ll_top_left_actions);
        ViewGroup.MarginLayoutParams switchDesktopParams = (ViewGroup.MarginLayoutParams) llTopLeftActions.getLayoutParams();
        switchDesktopParams.topMargin = (int) getResources().getDimension(R.dimen.switch_desktop_margin_top);
        llTopLeftActions.setLayoutParams(switchDesktopParams);
    }

    // 侧边栏复位
    private void positionMouseSideView() {
        // Stops any scroll, then places the handle at the left safe inset and 10 dp above the
        // bottom card, through the clamp in setMouseSideViewY.
        mouseSideView.cancelScroll();
        Rect rect = ViewUtil.getSystemSafeAreaInsets(mouseSideView);
        mouseSideView.setX(rect.left);
        float cardTop = controlBottomCard.getY();
        float sideViewHeight = mouseSideView.getHeight();
        setMouseSideViewY(cardTop - sideViewHeight - dpToPx(10));
    }

    private void restoreKeyboardState() {
        // Reopens the keyboard panel 100 ms after a cancelled quit, and only if it was open with
        // the phone keyboard when the quit flow began.
        handler.postDelayed(() -> {
            if (shouldRestoreKeyboard) {
                keyboardLayout.setSelected(true);
                moreLayout.setSelected(false);
                setKeyboardPanelVisible(true);
            }
        }, 100L);
    }

    private void initOrientationListener() {
        displayManager = (DisplayManager) getSystemService(android.content.Context.DISPLAY_SERVICE);
        // Only onLandscapeFlipped acts: a turn between the two landscape sides keeps
        // Configuration.ORIENTATION_LANDSCAPE, so this display-listener path re-runs the landscape
        // relayout.
        OrientationChangeListener.OnLandscapeSwitchCallback callback = new OrientationChangeListener.OnLandscapeSwitchCallback() {
            @Override
            public void onLandscapeFlipped() {
                LogUtils.debug("OrientationChangeListener", "onLandscapeToLandscape");
                handleOrientationChange(Configuration.ORIENTATION_LANDSCAPE);

            }

            @Override
            public void onLandscapeExited() {
            }

            @Override
            public void onLandscapeEntered() {
            }
        };
        orientationListener = new OrientationChangeListener(callback);
    }


    /**
     * Sizes the container to the video's aspect ratio: portrait takes the short screen side as
     * width, landscape as height. Example with a 1080 px short side and a 1920x1080 video:
     * portrait 1080x607, landscape 1920x1080.
     */
    final void updateLayoutForOrientation() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
        if (lp != null) {
            Rect padding = ViewUtil.getSafeAreaInsets(rootView);
            if (isPortrait) {
                // Cast truncates: 1080 / 1920 x 1080 = 607.5 becomes 607.
                lp.height = (int) (((screenHeightPx) * 1.0f / videoWidth) * videoHeight);
                lp.width = screenHeightPx;
                videoContainer.setLayoutParams(lp);
                ImmersionBar.with(this)
                        .transparentStatusBar()//透明状态栏，不写默认透明色
                        .statusBarDarkFont(false, 0.2f)
                        .navigationBarEnable(false)
                        .hideBar(BarHide.FLAG_SHOW_BAR)
                        .init();
                mouseView.setMaxCoordinates(screenHeightPx, screenWidthPx - navigationBarHeight);
                mouseSideView.setMaxY((screenWidthPx - navigationBarHeight - ViewUtil.dp2px(this, 130)));
            } else {
                lp.height = screenHeightPx;
                lp.width = (int) ((screenHeightPx * 1.0f / videoHeight) * videoWidth);
                videoContainer.setLayoutParams(lp);

                ImmersionBar.with(this)
                        .hideBar(BarHide.FLAG_HIDE_BAR)
                        .init();

                mouseView.setMaxCoordinates(screenWidthPx, screenHeightPx);
                mouseSideView.setMaxY((screenHeightPx - ViewUtil.dp2px(this, 130)));
            }

            // After 300 ms the handle is either re-anchored, after a rotation, or put back at
            // mouseYRatio of the band from the top inset to the card; e.g. ratio 0.25, inset 80,
            // card at 1200 gives 80 + 0.25 x 1120 = 360.
            controlBottomCard.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mouseSideView.cancelScroll();
                    if (needMouseReposition) {
                        positionMouseSideView();
                        needMouseReposition = false;
                    } else {
                        float cardTop = controlBottomCard.getY();
                        setMouseSideViewY(mouseYRatio * (cardTop - padding.top) + padding.top);
                    }
                    if (restoreSideViewVisible) {
                        mouseSideView.setVisibility(View.VISIBLE);
                        restoreSideViewVisible = false;
                    }
                }
            }, 300L);
        }
    }

    private void initVideoViews() {
        // 中层：手势拦截层
        videoContainer = findViewById(R.id.video_container);
        // Clipping is turned off on the container and its parent so the scaled texture and the
        // transform matrix can draw past the container bounds.
        videoContainer.setClipChildren(false);
        videoContainer.setClipToPadding(false);
        ViewParent wrapperParent = videoContainer.getParent();
        if (wrapperParent instanceof ViewGroup) {
            ((ViewGroup) wrapperParent).setClipChildren(false);
            ((ViewGroup) wrapperParent).setClipToPadding(false);
        }

        // 底层：视频承载层
        textureView = findViewById(R.id.gesture_texture_view);
        gestureOverlay = findViewById(R.id.video_gesture_container);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                LogUtils.debug(TAG, "onSurfaceTextureAvailable 开始 width:" + width + ", height:" + height);
                if (player != null) {
                    // The player renders into the TextureView's surface once it exists; onDestroy
                    // detaches it with null.
                    player.setVideoWindowEx(playerPort, 0, surface);
                    LogUtils.debug(TAG, "onSurfaceTextureAvailable：设置播放窗口");
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

            }
        });

        gestureOverlay.setOnTransformListener(new GestureOverlayView.OnTransformListener() {

            @Override
            public void onMatrixChanged(Matrix matrix) {
                // Pinch and pan are applied as an animation matrix on the container, so its layout
                // stays as it was; the mouse area follows with a throttled refresh.
                videoContainer.setAnimationMatrix(matrix);
                updateMouseVisibleRect(matrix, false);
            }

            @Override
            public void onDoubleTap2(float x, float y) {
                Log.d(TAG, "onDoubleTap: finalX=" + toVideoX(x) + ", finalY=" + toVideoY(y));
                // A double tap becomes two complete taps at the touch point.
                sendTap(x, y);
                sendTap(x, y);
            }

            @Override
            public void onDragBegin(float x, float y) {

                Log.d(TAG, "onTwoFingerSingleTap");
                Log.d(TAG, "onTwoFingerSingleTap: finalX=" + toVideoX(x) + ", finalY=" + toVideoY(y));
            }


            @Override
            public void onLongPress2(float x, float y) {
                Log.d(TAG, "onLongPress: finalX=" + toVideoX(x) + ", finalY=" + toVideoY(y));
                // Long press sends 1 without a release; onPanMove keeps sending 1 at the moving
                // point and onPanEnd sends 0, which together form a drag.
                RemoteControlManager.getInstance().sendMouseInput(toVideoX(x), toVideoY(y), 1, 0, 0);
            }

            @Override
            public void onPanMove(float x, float y, float finalX, float finalY) {
                Log.d(TAG, "onLongPressMove: startX=" + x + ", startY=" + y + ",currentX=" + finalX + ",currentY=" + finalY);
                RemoteControlManager.getInstance().sendMouseInput(toVideoX(finalX), toVideoY(finalY), 1, 0, 0);
            }

            @Override
            public void onPanEnd(float x, float y) {
                Log.d(TAG, "onLongPressEnd currentX=" + x + ",currentY=" + y);
                RemoteControlManager.getInstance().sendMouseInput(toVideoX(x), toVideoY(y), 0, 0, 0);
            }

            @Override
            public void onVideoTap(float x, float y) {
                Log.d(TAG, "onSingleTap: finalX=" + toVideoX(x) + ", finalY=" + toVideoY(y));
                sendTap(x, y);
            }

            @Override
            public void onTransformReset() {
                Log.d(TAG, "onTwoFingerDoubleTap 双指放大画面");
            }

            @Override
            public void onVerticalScroll(float x, float y, float move) {
                int finalX = toVideoX(x);
                int finalY = toVideoY(y);
                Log.d(TAG, "onTwoFingerVerticalDrag distance=" + move + ",finalX=" + finalX + ",finalY=" + finalY);
                int wheelSpeed = (int) (move * 0.1); // 缩放滚动速度
                // Scaled distance is clamped to 1..2 upward and -2..-1 otherwise, then negated
                // into the fifth argument. Examples: move 35 gives 3, clamped to 2, sent as -2;
                // move -8 truncates to 0, becomes -1, sent as 1; move 0 also sends 1.
                if (move > 0) {
                    // 向上滑动
                    wheelSpeed = Math.max(1, Math.min(wheelSpeed, 2));
                } else {
                    // 向下滑动
                    wheelSpeed = Math.max(-2, Math.min(wheelSpeed, -1));
                }
                RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, 0, -wheelSpeed);

            }

            @Override
            public void onHorizontalScroll(float xAxis, float y, float move) {
                int finalX = toVideoX(xAxis);
                int finalY = toVideoY(y);
                Log.d(TAG, "onTwoFingerHorizontalDrag distance=" + move + ",finalX=" + finalX + ",finalY=" + finalY);
                int wheelSpeed = (int) (move * 0.1); // 缩放滚动速度
                // Clamped to 1..3 or -3..-1 and sent unnegated in the fourth argument; e.g. move
                // 50 gives 5, sent as 3, and move -12 gives -1, sent as -1.
                if (move > 0) {
                    // 向右滑动
                    wheelSpeed = Math.max(1, Math.min(wheelSpeed, 3));
                } else {
                    // 向左滑动
                    wheelSpeed = Math.max(-3, Math.min(wheelSpeed, -1));
                }
                RemoteControlManager.getInstance().sendMouseInput(finalX, finalY, 0, wheelSpeed, 0);
            }

            @Override
            public void onTransformChanged() {
                // 更新视频显示区域
                updateVideoRect();
            }


            @Override
            public void onOrientationChanged() {
                // Waits 100 ms, then refreshes both rects and recenters the mouse in the new
                // visible rect.
                gestureOverlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoRect();
                        updateMouseVisibleRect(new Matrix(), true);
                        LogUtils.debug(TAG, "onConfigure: currentVisibleRect=" + String.valueOf(visibleRect));
                        mouseView.setX(visibleRect.left + visibleRect.width() / 2f - mouseSize / 2f);
                        mouseView.setY(visibleRect.top + visibleRect.height() / 2f - mouseSize / 2f);
                        LogUtils.debug("draggable_mouse_view.setY", "video_gesture_container,onConfigure:" + (visibleRect.top + visibleRect.height() / 2f - mouseSize / 2f));
                    }
                }, LAYOUT_DELAY_MS / 10);
            }

            @Override
            public void onBlackAreaTap() {
                // Each tap on the black area toggles between the collapsed side view and the full
                // bottom card.
                if (!isSideBarShown) {
                    showSideBar();
                } else {
                    hideSideBar();
                }
            }

            @Override
            public void onScaleEnd2() {
                mouseView.keepYInsideArea();
            }
        });

        gestureOverlay.setClipToOutline(false);
        textureView.setClipToOutline(false);
    }

    private void showAutoLockTipDialog() {
        // At most one tip dialog at a time; a second request while it is up returns.
        if (autoLockDialog != null && autoLockDialog.isShowing()) {
            return;
        }

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_remote_control_auto_lock_tip, null, false);

        CheckBox cbEnableAutoLock = dialogView.findViewById(R.id.cb_enable_auto_lock);
        applyCheckBoxDrawable(cbEnableAutoLock);
        TextView tvEndAndLock = dialogView.findViewById(R.id.tv_end_and_lock);
        TextView tvEndDirectly = dialogView.findViewById(R.id.tv_end_directly);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);

        // Both end buttons store the checkbox first: checked turns auto-lock on for the account,
        // unchecked leaves the setting as it was. They differ only in whether exit also locks the
        // remote screen.
        tvEndAndLock.setOnClickListener(v -> {
            saveAutoLockSetting(cbEnableAutoLock);
            dismissAutoLockDialog();
            exitRemoteControl(true);
        });

        tvEndDirectly.setOnClickListener(v -> {
            saveAutoLockSetting(cbEnableAutoLock);
            dismissAutoLockDialog();
            exitRemoteControl(false);
        });

        tvCancel.setOnClickListener(v -> {
            dismissAutoLockDialog();
            restoreKeyboardState();
        });

        autoLockDialog = new Dialog(this);
        // Neither back nor an outside touch dismisses it, so one of the three buttons has to be
        // used.
        autoLockDialog.setCancelable(false);
        autoLockDialog.setCanceledOnTouchOutside(false);
        autoLockDialog.setContentView(dialogView);

        if (autoLockDialog.getWindow() != null) {
            WindowManager.LayoutParams params = autoLockDialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            autoLockDialog.getWindow().setAttributes(params);
            // Transparent background and zero padding leave only the inflated layout visible.
            autoLockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            autoLockDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        }

        autoLockDialog.show();

        View focusedView = autoLockDialog.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
    }

    private void showConfirmQuitDialog() {
        // Remembered only for the phone keyboard, which is hidden while the dialog is up; cancel
        // brings it back through restoreKeyboardState.
        shouldRestoreKeyboard = keyboardLayout.isSelected() && phoneKeyboardButton.isSelected();
        if (shouldRestoreKeyboard) {
            SoftKeyboardUtil.hideSoftKeyboard(this);
        }
        // Every quit attempt saves a screenshot of the current frame, even when the user then
        // cancels.
        captureFrame();
        // Control sessions without auto-lock get the three-way tip dialog instead of the plain
        // confirmation.
        if (CONTROL_TYPE_CONTROL.equals(controlType) && !MMKVUtil.isAutoLockScreenSwitchOn()) {
            LogUtils.debug(TAG, "showConfirmQuitDialog,自动锁屏开关未开启，弹出三操作引导弹框");
            showAutoLockTipDialog();
            return;
        }
        LogUtils.debug(TAG, "showConfirmQuitDialog");
        // Built once and reused; title and message come from controlType at build time, and the
        // cancel button drops the cached dialog so the next quit builds a new one.
        if (disconnectDialog == null) {
            String title = getResources().getString(R.string.remote_control_disconnect_confirm_title_watch);
            String message = getResources().getString(R.string.remote_control_disconnect_confirm_message_watch);
            if (CONTROL_TYPE_CONTROL.equals(controlType)) {
                title = getResources().getString(R.string.remote_control_disconnect_confirm_title_control);
                message = getResources().getString(R.string.remote_control_disconnect_confirm_message_control);
            }
            disconnectDialog = new EDAlert.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setTitle(title)
                    .setPositiveButton(getString(R.string.remote_control_confirm),
                            getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Control mode locks the remote screen on exit when the saved
                                    // auto-lock switch is on; watch mode never locks.
                                    if (CONTROL_TYPE_CONTROL.equals(controlType)) {
                                        exitRemoteControl(MMKVUtil.isAutoLockScreenSwitchOn());
                                    } else {
                                        exitRemoteControl(false);
                                    }
                                }
                            })
                    .setNegativeButton(getString(R.string.remote_control_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            disconnectDialog.dismiss();
                            disconnectDialog = null;
                            restoreKeyboardState();
                        }
                    })
                    .show();
        } else if (!disconnectDialog.isShowing()) {
            disconnectDialog.show();
        }
        View focusedView = disconnectDialog.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
    }

    private void showMoreDialog() {
        // Keyboards are closed without their close animation, then the margin animates from 0 up
        // to the dialog height.
        moreDialogView.setVisibility(View.VISIBLE);
        updateKeyboardPanel(false);
        animateKeyboardOpen(moreDialogView.getDialogHeight());
    }

    private void showSideView() {
        // Made invisible and placed in a post so its size and the card's position are known; only
        // then is it shown and the card hidden.
        sideView.setVisibility(View.INVISIBLE);
        sideView.post(() -> {
            Rect safeAreaInsets = ViewUtil.getSafeAreaInsets(sideView);
            sideView.setX(safeAreaInsets.left);
            float cardY = controlBottomCard.getY();
            sideView.setY(cardY);
            Log.d(TAG, "show,根据contrlLayout设置高度setY：" + cardY);
            sideView.setVisibility(View.VISIBLE);
            sideView.setRotation(0.0F);
            controlBottomCard.setVisibility(View.INVISIBLE);
        });
    }

    private void showPlayTimeoutToast() {
        // The toast is posted to the main thread so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.toast(R.string.remote_control_play_timeout);
            }
        });
    }

    private void startFrameTimeoutCheck() {
        if (isDestroyed() || isFinishing()) {
            LogUtils.debug(TAG, "startFrameTimeoutCheck return");
            return;
        }
        // Resets the baseline so the first check measures from now; any earlier loop is removed
        // before the new one is posted.
        lastFrameTime = System.currentTimeMillis();
        handler.removeCallbacks(frameCheckRunnable);
        handler.postDelayed(frameCheckRunnable, FRAME_TIMEOUT_MS);
    }

    private void animateKeyboardOpen(int value) {
        LogUtils.debug("marginTest", "showViewAnimation,height:" + value);
        // An animation already running wins; this request is dropped, not queued.
        if (keyboardAnimator != null && keyboardAnimator.isRunning()) {
            return;
        }

        // Each frame passes the current value to updateBottomMargin, which diffs it against the
        // previous frame's value; 150 ms, linear.
        keyboardAnimator = ValueAnimator.ofInt(0, value);
        keyboardAnimator.setDuration(150L);
        keyboardAnimator.setInterpolator(new LinearInterpolator());
        keyboardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateBottomMargin((Integer) animation.getAnimatedValue());
            }
        });
        keyboardAnimator.start();
    }

    private void startProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        // Runs 30 to 90 with acceleration; restarting cancels a running animation first.
        progressAnimator = ValueAnimator.ofInt(30, 90);
        progressAnimator.setDuration(PROGRESS_ANIM_DURATION_MS);
        progressAnimator.setInterpolator(new AccelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        progressAnimator.start();
    }

    /**
     * 更新底部控制栏的下边距，并同步手势区域、鼠标和侧边栏的位置
     */
    private void updateBottomMargin(int bottomMargin) {
        // An unchanged margin does nothing, which also ends repeated animator values early.
        if (bottomMargin == lastKeyboardHeight) {
            return;
        }
        // The bottom layout and the side view both sit bottomMargin above the screen's bottom
        // edge.
        ViewGroup.MarginLayoutParams controlBottomParams = (ConstraintLayout.LayoutParams) controlBottomLayout.getLayoutParams();
        controlBottomParams.setMargins(0, 0, 0, bottomMargin);
        controlBottomLayout.setLayoutParams(controlBottomParams);
        ViewGroup.MarginLayoutParams sideViewParams = (ConstraintLayout.LayoutParams) sideView.getLayoutParams();
        sideViewParams.setMargins(0, 0, 0, bottomMargin);
        sideView.setLayoutParams(sideViewParams);
        float sideViewMaxY;
        // Growing margin: the overlay excludes bar plus margin, and the mouse moves up only if its
        // bottom would fall below the free space. Portrait example: long side 2400, navigation bar
        // 126, bar 213, margin 900 gives a limit of 1161, so a 570 px mouse whose bottom passes it
        // moves to 591.
        if (bottomMargin > lastKeyboardHeight) {
            float mouseY = mouseView.getY();
            float keyboardHeight = bottomMargin;
            gestureOverlay.setKeyboardHeight(bottomBarHeight + keyboardHeight);
            if (isPortrait) {
                float mouseBottom = mouseY + mouseView.getMeasuredHeight();
                if (mouseBottom > screenWidthPx - bottomMargin - navigationBarHeight - bottomBarHeight) {
                    moveMouseView(screenWidthPx - bottomMargin - navigationBarHeight - bottomBarHeight - mouseView.getMeasuredHeight());
                }
            } else {
                float mouseBottom = mouseY + mouseView.getMeasuredHeight();
                // In landscape the limit is built from the short side; moveMouseView also
                // recenters X here.
                float visibleBottom = screenHeightPx - bottomMargin - navigationBarHeight;
                if (mouseBottom > visibleBottom - bottomBarHeight) {
                    moveMouseView(screenHeightPx - bottomMargin - bottomBarHeight - mouseView.getMeasuredHeight());
                }
            }
            lastBottomBarHeight = navigationBarHeight + bottomMargin + bottomBarHeight;
            LogUtils.debug(TAG, "updateRlControlMarginBottom lastBottomBarHeight=" + lastBottomBarHeight);
            int screenLimit;
            int reserved;
            // The side handle keeps 130 dp clear in portrait and 150 dp in landscape.
            if (isPortrait) {
                screenLimit = screenWidthPx - navigationBarHeight;
                reserved = ViewUtil.dp2px(this, 130);
            } else {
                screenLimit = screenHeightPx;
                reserved = ViewUtil.dp2px(this, 150);
            }
            sideViewMaxY = screenLimit - reserved;
            mouseSideView.setKeyBoardHeight(keyboardHeight);
        } else if (keyboardLayout.isSelected()) {
            // Shrinking while the keyboard stays selected: the mouse moves down by the amount the
            // margin shrank, e.g. 900 to 600 moves it 300 px lower.
            float mouseY = mouseView.getY();
            float keyboardHeight = bottomMargin;
            gestureOverlay.setKeyboardHeight(bottomBarHeight + keyboardHeight);
            moveMouseView(mouseY + (lastKeyboardHeight - bottomMargin));
            lastBottomBarHeight = navigationBarHeight + bottomMargin + bottomBarHeight;
            LogUtils.debug(TAG, "updateRlControlMarginBottom lastBottomBarHeight=" + lastBottomBarHeight);
            int screenLimit;
            int reserved;
            if (isPortrait) {
                screenLimit = screenWidthPx - navigationBarHeight;
                reserved = ViewUtil.dp2px(this, 130);
            } else {
                screenLimit = screenHeightPx;
                reserved = ViewUtil.dp2px(this, 150);
            }
            sideViewMaxY = screenLimit - reserved;
            mouseSideView.setKeyBoardHeight(keyboardHeight);
        } else {
            // Shrinking with no keyboard: overlay and handle exclude the more dialog if it is open
            // and nothing otherwise, and the mouse is recentered vertically in the visible rect.
            if (moreLayout.isSelected()) {
                gestureOverlay.setKeyboardHeight(moreDialogView.getDialogHeight() + bottomBarHeight);
                mouseSideView.setKeyBoardHeight(moreDialogView.getDialogHeight() + bottomBarHeight);
            } else {
                gestureOverlay.setKeyboardHeight(0.0F);
                mouseSideView.setKeyBoardHeight(0.0F);
            }
            mouseView.setY(visibleRect.top + visibleRect.height() / 2.0F - mouseSize / 2.0F);
            LogUtils.debug(TAG, "updateRlControlMarginBottom 哈哈哈=" + (visibleRect.top + visibleRect.height() / 2.0F - mouseSize / 2.0F));
            // In this branch the handle limit also subtracts the margin itself.
            sideViewMaxY = isPortrait
                    ? screenWidthPx - ViewUtil.dp2px(this, 130) - bottomMargin - navigationBarHeight
                    : screenHeightPx - ViewUtil.dp2px(this, 130) - bottomMargin;
            LogUtils.debug(TAG, "updateRlControlMarginBottom lastBottomBarHeight111=" + lastBottomBarHeight);
            lastBottomBarHeight = 0.0F;
        }
        // Applies the handle limit; outside rotation the handle is then re-anchored above the card
        // after layout.
        if (isPortrait) {
            updateMouseSideMaxY(sideViewMaxY, navigationBarHeight + bottomMargin);
        } else {
            updateMouseSideMaxY(sideViewMaxY, bottomMargin);
        }
        // Recorded last so every branch above compares against the previous margin.
        lastKeyboardHeight = bottomMargin;
    }

    /**
     * Replays only the last keyboard callback seen during rotation, and only if one arrived.
     */
    private void onRotationFinished(String reason) {
        if (!isRotating) {
            return;
        }
        isRotating = false;
        LogUtils.debug(TAG, "键盘：mIsRotating=false,reason=" + reason);
        if (pendingKeyboardHeight != null && pendingKeyboardVisible != null) {
            int keyboardHeight = pendingKeyboardHeight;
            boolean isVisible = pendingKeyboardVisible;
            pendingKeyboardHeight = null;
            pendingKeyboardVisible = null;
            onKeyboardHeightChanged(keyboardHeight, isVisible);
        }
    }

    private void sendToRemotePC(String text) {
        Log.d(TAG, "sendToRemotePC: " + text);
        RemoteControlManager.getInstance().inputString(text);
    }

    private void cancelInitTimeout() {
        // Clears the field so a second cancel does nothing.
        Runnable runnable = initTimeoutRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            initTimeoutRunnable = null;
        }
    }

    private void checkFrameTimeout() {
        // Example: last frame at t, check at t + 5200 gives 5200 > 5000 and exits; at exactly t +
        // 5000 it waits for the next check.
        long interval = System.currentTimeMillis() - lastFrameTime;
        if (interval > FRAME_TIMEOUT_MS) {
            LogUtils.error(TAG, "视频流超时，时间间隔: " + interval + "ms,强制退出页面");
            RemoteControlEvent.sendSdkConnectionLostEvent("4", "biz_control");
            RemoteControlManager.getInstance().reportNoVideoData();
            ToastUtils.toast(R.string.remote_control_end_abnormal);
            scheduleExit();
        }
    }

    /**
     * Hides the keyboards: the phone keyboard is dismissed and its margin follows through the
     * keyboard listener; the custom keyboard is reset and, when animating, its height plus the 30
     * dp offset is animated away.
     */
    private void updateKeyboardPanel(boolean needAnim) {
        keyboardView.setVisibility(View.INVISIBLE);
        if (phoneKeyboardButton.isSelected()) {
            SoftKeyboardUtil.hideSoftKeyboard(this);
        } else {
            keyboardView.resetKeyboard();
            if (needAnim) {
                animateKeyboardClose(keyboardView.getKeyboardHeight() + extraBottomOffset);
            }
        }
    }

    /**
     * Sends the code twice with 1 then 0 as the second argument, the same pair pattern sendTap
     * uses for the mouse.
     */
    private void sendKeyEvent(int keyCode) {
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 1);
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 0);
    }

    /**
     * Clamps between the top safe inset and 10 dp above the card, raising the bottom limit to the
     * top if the card is too high. Example: top 80, card at 1700, handle 390 tall, 10 dp = 30:
     * bottom 1280, so 1500 becomes 1280 and 20 becomes 80.
     */
    private void setMouseSideViewY(float targetY) {
        Rect rect = ViewUtil.getSystemSafeAreaInsets(mouseSideView);
        float topLimit = rect.top;
        float cardTop = controlBottomCard.getY();
        float sideViewHeight = mouseSideView.getHeight();
        float bottomLimit = cardTop - sideViewHeight - dpToPx(10);
        if (bottomLimit < topLimit) {
            bottomLimit = topLimit;
        }

        float clampedY = Math.max(topLimit, Math.min(targetY, bottomLimit));
        mouseSideView.setY(clampedY);

    }

    @Override
    public void onSend(String text) {
        // Debouncer callback: batched text goes to the remote as one string.
        sendToRemotePC(text);
    }

    private void moveMouseView(float targetY) {
        // Landscape also recenters X in the visible rect; portrait keeps the current X.
        if (isPortrait) {
            mouseView.setY(targetY);
        } else {
            mouseView.setX(visibleRect.left + visibleRect.width() / 2f - mouseSize / 2f);
            mouseView.setY(targetY);

        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 30 dp at density 2.75 gives 82.5, rounded to 83.
        return Math.round(dp * density);
    }

    private void handleOrientationChange(int newOrientation) {
        // Captures the side handle's visibility and position before anything moves, hides it, and
        // opens the 500 ms rotation window.
        needMouseReposition = true;
        restoreSideViewVisible = mouseSideView.getVisibility() == View.VISIBLE;
        mouseSideView.cancelScroll();
        if (restoreSideViewVisible) {
            mouseSideView.setVisibility(View.INVISIBLE);
        }

        isRotating = true;
        LogUtils.debug(TAG, "键盘：mIsRotating=true");
        handler.removeCallbacks(rotatingTimeoutRunnable);
        handler.postDelayed(rotatingTimeoutRunnable, ROTATING_TIMEOUT_MS);
        updateNavigationBarInset();
        lastMouseY = mouseSideView.getY() + ViewUtil.dp2px(this, 20);


        Rect insets = ViewUtil.getSystemSafeAreaInsets(rootView);

        mouseYRatio = (mouseSideView.getY() - insets.top) / (controlBottomCard.getY() - insets.top);

        LogUtils.debug("OrientationChangeListener", "lastMouseY:" + lastMouseY);
        // After 100 ms: switch isPortrait, refit the texture, reapply insets and margins, update
        // overlay heights and resize the container. The mouse drag boundary is refreshed a further
        // second later.
        rootView.postDelayed(() -> {
            // Other orientation values leave isPortrait unchanged.
            switch (newOrientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    isPortrait = false;
                    break;

                case Configuration.ORIENTATION_PORTRAIT:
                    isPortrait = true;
                    break;
            }
            updateVideoFitMode();
            updateVideoTexture();

            FrameLayout gestureContainer = findViewById(R.id.video_container);
            gestureContainer.postDelayed(() -> {
                Rect rect = new Rect();
                gestureContainer.getGlobalVisibleRect(rect);
                mouseView.setDragBoundary(rect);
            }, LAYOUT_DELAY_MS);

            rootView.requestApplyInsets();
            adjustTopMargins();
            applyOrientationLayout(newOrientation);
            // 虚拟键盘高度更新
            adjustKeyboardOnLandscape(newOrientation);
            updateLayoutForOrientation();
        }, LAYOUT_DELAY_MS / 10);

    }


    /**
     * Top buttons follow isVisible, the switch button only with more than one monitor; the card
     * shows exactly when the side view does not.
     */
    private void updateControlBarVisibility(boolean isVisible) {
        if (isVisible) {
            switchDesktopText.setVisibility(RemoteControlManager.getInstance().getMonitorInfos().size() > 1 ? View.VISIBLE : View.GONE);
            disconnectText.setVisibility(View.VISIBLE);
        } else {
            switchDesktopText.setVisibility(View.GONE);
            disconnectText.setVisibility(View.INVISIBLE);
        }

        if (sideView.getVisibility() != View.VISIBLE) {
            controlBottomCard.setVisibility(View.VISIBLE);
        } else {
            controlBottomCard.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Outside rotation the handle is re-anchored 10 dp above the card after the bottom layout's
     * next pass.
     */
    private void updateMouseSideMaxY(float mouseSideViewMaxY, float keyboardHeight) {
        mouseSideView.setMaxY(mouseSideViewMaxY);
        LogUtils.debug(TAG, "setMouseSideViewMaxY maxY=" + mouseSideViewMaxY + ",mouse_side_view.getY()=" + mouseSideView.getY() + ",onConfig=" + isConfigChanging);
        if (!isRotating) {
            controlBottomLayout.post(() -> {
                float cardTop = controlBottomCard.getY();
                float sideViewHeight = mouseSideView.getHeight();
                setMouseSideViewY(cardTop - sideViewHeight - dpToPx(10));
            });
        }
    }

    /**
     * Same drop-if-running rule as the open animation; this one runs from value down to 0.
     */
    private void animateKeyboardClose(int value) {
        LogUtils.debug("marginTest", "closeViewAnimation,height:" + value);
        ConstraintLayout.LayoutParams controlBottomLayoutLp = (ConstraintLayout.LayoutParams) controlBottomLayout.getLayoutParams();
        if (keyboardAnimator != null && keyboardAnimator.isRunning()) {
            return; // 已经在执行动画，不需要重复执行
        }

        keyboardAnimator = ValueAnimator.ofInt(value, 0);
        keyboardAnimator.setDuration(150L);
        keyboardAnimator.setInterpolator(new LinearInterpolator());

        keyboardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.d(TAG, "closeMoreViewAnimation: " + animation.getAnimatedValue());
                updateBottomMargin((int) animation.getAnimatedValue());
            }
        });
        keyboardAnimator.start();
    }

    private void showKeyboardPanel(boolean needAnim) {
        // The more dialog is hidden first because both panels drive the same bottom margin.
        moreDialogView.setVisibility(View.INVISIBLE);
        if (phoneKeyboardButton.isSelected()) {
            keyboardView.resetKeyboard();
            keyboardView.setVisibility(View.INVISIBLE);
            // 系统键盘不显示太快，否则EditText没有拿到焦点
            inputEditText.post(() -> SoftKeyboardUtil.showSoftKeyboard(inputEditText));
        } else {
            SoftKeyboardUtil.hideSoftKeyboard(this);
            // Height is applied only when the custom keyboard was not already visible.
            if (keyboardView.getVisibility() != View.VISIBLE) {
                updateKeyboardHeight(needAnim);
            }
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    private void updateSignalIcon(DownsideStats stats) {
        int resId;
        // Delay of 500 ms or more shows level 1, above 300 and below 500 level 2, and 300 or less
        // level 3.
        if (stats.delayMs >= 500) {
            resId = R.drawable.ic_remote_signal_level_1;
        } else if (stats.delayMs > 300) {
            resId = R.drawable.ic_remote_signal_level_2;
        } else {
            resId = R.drawable.ic_remote_signal_level_3;
        }
        signalIcon.setImageResource(resId);
    }

    private void adjustKeyboardOnLandscape(int newOrientation) {
        // On landscape entry it re-applies the excluded bottom height for an open panel; the
        // keyboard case needs a recorded margin above 0.
        if (newOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (moreLayout.isSelected()) {
            float moreDialogHeight = moreDialogView.getDialogHeight() + bottomBarHeight;
            gestureOverlay.setKeyboardHeight(moreDialogHeight);
            mouseSideView.setKeyBoardHeight(moreDialogHeight);
        } else if (keyboardLayout.isSelected() && lastKeyboardHeight > 0) {
            gestureOverlay.setKeyboardHeight(lastKeyboardHeight + bottomBarHeight);
            mouseSideView.setKeyBoardHeight(lastKeyboardHeight);
        }
    }


    private void navigateToRnGuidance(int openPsdModal) {
        // A current monitor is required; without one only a toast is shown.
        RemoteControlManager.getInstance().refreshMonitorInfo();
        MonitorInfo currentMonitorInfo = RemoteControlManager.getInstance().getCurrentMonitorInfo();
        if (currentMonitorInfo == null) {
            ToastUtils.toast(R.string.remote_control_no_vaild_desktop);
            return;
        }
        String deviceSerial = RemoteControlManager.getInstance().getTargetCode();
        WritableNativeMap props = new WritableNativeMap();
        // Resolution is sent only while the monitor list is non-empty.
        if (!RemoteControlManager.getInstance().getMonitorInfos().isEmpty()) {
            props.putString("resolutionInfo", JsonUtils.toJson(currentMonitorInfo));
        }
        props.putString("controlType", controlType);
        props.putString("deviceCode", deviceSerial);
        props.putInt("openPsdModal", openPsdModal);
        RemoteControlDeviceInfoLocal deviceInfo = MMKVUtil.getDeviceLocalInfo(deviceSerial);
        // Missing local info sends an empty password.
        String unlockPsd = deviceInfo != null ? deviceInfo.getPassword() : "";
        props.putString("unlockPsd", unlockPsd);
        IoTProgramNavigator.IoTProgramModuleService service =
                ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class,
                        "/iot_program/rn");
        if (service != null) {
            service.navigateToRn("SaaS_IoT_RemoteControl", "GuidanceAndSetting", props);
        }
    }

    /**
     * 设置键盘面板的显示与隐藏状态
     * 同步控制切换键盘布局、面板内容和底部边距，保证视觉一致性
     *
     * @param visible true=显示键盘面板，false=隐藏键盘面板
     */
    private void setKeyboardPanelVisible(boolean visible) {
        if (visible) {
            this.switchKeyboardLayout.setVisibility(View.VISIBLE);
            showKeyboardPanel(true);
        } else {
            this.switchKeyboardLayout.setVisibility(View.GONE);
            updateKeyboardPanel(true);
        }
    }

    /**
     * 设置信号锁定状态
     *
     * @param locked true表示锁定，false表示解锁
     */
    private void setSignalLocked(boolean locked) {
        isSignalLocked = locked;
        signalPinIcon.setImageResource(locked ? R.drawable.ic_remote_signal_lock : R.drawable.ic_remote_signal_unlock);
    }

    /**
     * Posted so safe-area insets are read after layout. Landscape pins the card to the start edge
     * and moves the keyboard switch row to the bottom end at content width; portrait centers the
     * card and stretches the row with weights.
     */
    private void applyOrientationLayout(int orientation) {
        rootView.post(new Runnable() {
            @Override
            public void run() {
                Rect insets = ViewUtil.getSafeAreaInsets(rootView);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    int navBarHeight = ScreenUtils.getNavigationBarHeight(RemoteControlPageActivity.this);
                    LogUtils.debug(TAG, "navBarHeight:" + navBarHeight);

                    RelativeLayout.LayoutParams controlBottomParams =
                            (RelativeLayout.LayoutParams) controlBottomCard.getLayoutParams();
                    controlBottomParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                    controlBottomParams.addRule(RelativeLayout.ALIGN_PARENT_START, 1);
                    // With no left safe inset and the phone keyboard selected, the navigation bar
                    // height is added. Example: inset 0, bar 126, 10 dp = 30 gives 156; every
                    // other case gives inset plus 30.
                    if (insets.left == 0) {
                        if (phoneKeyboardButton.isSelected()) {
                            controlBottomParams.leftMargin = insets.left + dpToPx(10) + navBarHeight;
                        } else {
                            controlBottomParams.leftMargin = insets.left + dpToPx(10);
                        }
                    } else {
                        controlBottomParams.leftMargin = insets.left + dpToPx(10);
                    }
                    controlBottomCard.setLayoutParams(controlBottomParams);

                    ViewGroup.MarginLayoutParams tvDisconnectParams =
                            (ViewGroup.MarginLayoutParams) disconnectText.getLayoutParams();

                    // The disconnect button gets the navigation bar added only when the keyboard
                    // panel is open with the phone keyboard and there is a left inset.
                    if (keyboardLayout.isSelected() && insets.left > 0 && phoneKeyboardButton.isSelected()) {
                        tvDisconnectParams.rightMargin = insets.right + dpToPx(14) + navBarHeight;
                    } else {
                        tvDisconnectParams.rightMargin = insets.right + dpToPx(14);
                    }
                    disconnectText.setLayoutParams(tvDisconnectParams);

                    ConstraintLayout.LayoutParams keyboardLayoutParams =
                            (ConstraintLayout.LayoutParams) switchKeyboardLayout.getLayoutParams();
                    keyboardLayoutParams.bottomToBottom = R.id.rl_control_bottom;
                    keyboardLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    keyboardLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    keyboardLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    keyboardLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    keyboardLayoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
                    keyboardLayoutParams.leftMargin = insets.left;
                    // Same idea as the card rule, but keyed on a left inset being present.
                    if (keyboardLayoutParams.leftMargin > 0) {

                        if (phoneKeyboardButton.isSelected()) {
                            keyboardLayoutParams.rightMargin = insets.right + dpToPx(10) + navBarHeight;
                        } else {
                            keyboardLayoutParams.rightMargin = insets.right + dpToPx(10);
                        }
                    } else {
                        keyboardLayoutParams.rightMargin = insets.right + dpToPx(10);
                    }

                    switchKeyboardLayout.setLayoutParams(keyboardLayoutParams);

                    LinearLayout.LayoutParams keyboardTypeGroupParams =
                            (LinearLayout.LayoutParams) keyboardTypeGroup.getLayoutParams();
                    keyboardTypeGroupParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    keyboardTypeGroupParams.weight = 0;
                    keyboardTypeGroupParams.leftMargin = 0;
                    keyboardTypeGroup.setLayoutParams(keyboardTypeGroupParams);

                    LinearLayout.LayoutParams phoneKeyboardButtonParams =
                            (LinearLayout.LayoutParams) phoneKeyboardButton.getLayoutParams();
                    phoneKeyboardButtonParams.width = dpToPx(80);
                    phoneKeyboardButtonParams.weight = 0;
                    phoneKeyboardButton.setLayoutParams(phoneKeyboardButtonParams);

                    LinearLayout.LayoutParams winKeyboardButtonParams =
                            (LinearLayout.LayoutParams) winKeyboardButton.getLayoutParams();
                    winKeyboardButtonParams.width = dpToPx(80);
                    winKeyboardButtonParams.weight = 0;
                    winKeyboardButton.setLayoutParams(winKeyboardButtonParams);


                    View llTopLeftActions = findViewById(R.id.ll_top_left_actions);
                    ViewGroup.MarginLayoutParams lpTopLeft =
                            (ViewGroup.MarginLayoutParams) llTopLeftActions.getLayoutParams();
                    // Without a left inset the top-left buttons clear the navigation bar height
                    // instead.
                    if (insets.left == 0) {
                        lpTopLeft.leftMargin = navBarHeight + dpToPx(16);
                    } else {
                        // 横屏且有左侧安全区域时，添加安全区域偏移
                        lpTopLeft.leftMargin = insets.left + dpToPx(16);
                    }
                    llTopLeftActions.setLayoutParams(lpTopLeft);


                } else {
                    // Portrait resets every value the landscape branch changed to fixed ones.
                    ViewGroup.MarginLayoutParams tvDisconnectParams =
                            (ViewGroup.MarginLayoutParams) disconnectText.getLayoutParams();
                    tvDisconnectParams.rightMargin = dpToPx(14);
                    disconnectText.setLayoutParams(tvDisconnectParams);
                    RelativeLayout.LayoutParams controlBottomParams =
                            (RelativeLayout.LayoutParams) controlBottomCard.getLayoutParams();
                    controlBottomParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    controlBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    controlBottomParams.leftMargin = 0;
                    controlBottomCard.setLayoutParams(controlBottomParams);

                    ConstraintLayout.LayoutParams keyboardLayoutParams =
                            (ConstraintLayout.LayoutParams) switchKeyboardLayout.getLayoutParams();
                    keyboardLayoutParams.topToBottom = R.id.rl_control_bottom;
                    keyboardLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    keyboardLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    keyboardLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                    keyboardLayoutParams.leftMargin = 0;
                    keyboardLayoutParams.rightMargin = dpToPx(10);
                    switchKeyboardLayout.setLayoutParams(keyboardLayoutParams);

                    LinearLayout.LayoutParams keyboardTypeGroupParams =
                            (LinearLayout.LayoutParams) keyboardTypeGroup.getLayoutParams();
                    keyboardTypeGroupParams.width = 0;
                    keyboardTypeGroupParams.weight = 1;
                    keyboardTypeGroupParams.leftMargin = dpToPx(10);
                    keyboardTypeGroup.setLayoutParams(keyboardTypeGroupParams);

                    LinearLayout.LayoutParams phoneKeyboardButtonParams =
                            (LinearLayout.LayoutParams) phoneKeyboardButton.getLayoutParams();
                    phoneKeyboardButtonParams.width = 0;
                    phoneKeyboardButtonParams.weight = 1;
                    phoneKeyboardButton.setLayoutParams(phoneKeyboardButtonParams);

                    LinearLayout.LayoutParams winKeyboardButtonParams =
                            (LinearLayout.LayoutParams) winKeyboardButton.getLayoutParams();
                    winKeyboardButtonParams.width = 0;
                    winKeyboardButtonParams.weight = 1;
                    winKeyboardButton.setLayoutParams(winKeyboardButtonParams);

                    View llTopLeftActions = findViewById(R.id.ll_top_left_actions);
                    ViewGroup.MarginLayoutParams lpTopLeft =
                            (ViewGroup.MarginLayoutParams) llTopLeftActions.getLayoutParams();
                    lpTopLeft.leftMargin = dpToPx(16);
                    llTopLeftActions.setLayoutParams(lpTopLeft);
                }

            }
        });


    }

    private int toVideoY(float y) {
        float finalY;
        // Maps y to frame pixels. Portrait: the band height is short side x videoHeight /
        // videoWidth, e.g. 1080 x 1080 / 1920 = 607.5, so y 303.75 gives 540. Landscape scales by
        // the short side, so for a 1080-high frame y is unchanged. Truncated to int.
        if (isPortrait) {
            // screen -> video
            float videoScreenHeight = screenHeightPx * 1.0f * videoHeight / videoWidth;
            finalY = videoHeight * (y / videoScreenHeight);
        } else {
            finalY = videoHeight * (y / screenHeightPx);
        }
        return (int) finalY;
    }

    /**
     * 按下时若点击位置不在信号浮层和信号图标内，且未锁定，则隐藏信号浮层
     */
    private void dismissSignalDetailOnTouch(MotionEvent event) {
        // Touches on the icon are excluded so the icon's own click handler decides.
        if (signalDetailLayout != null && signalDetailLayout.getVisibility() == View.VISIBLE && !isSignalLocked) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            if (!isTouchInside(signalDetailLayout, rawX, rawY) && !isTouchInside(signalIcon, rawX, rawY)) {
                signalDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    private void exitRemoteControl(boolean lockScreen) {
        LogUtils.debug(TAG, "退出远控dialog,点击了确认。lockScreen=" + lockScreen);
        RemoteControlEvent.sendSdkConnectionClosedEvent("biz_control");
        RemoteControlManager.getInstance().reportSessionNormalEnd();
        // The lock command is sent before the delayed exit stops the connection.
        if (lockScreen) {
            RemoteControlManager.getInstance().lockScreen();
        }
        scheduleExit();
    }

    private boolean isTouchInside(@Nullable View view, float rawX, float rawY) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Raw coordinates are truncated to ints for the test; a null or hidden view never
            // counts.
            return rect.contains((int) rawX, (int) rawY);
        }
        return false;
    }

    private String getLinkTypeText(DownsideStats stats) {
        int linkType = stats.linkType;
        // Unlisted link types show UNKNOWN; the returned labels include their leading spaces.
        if (linkType == 2) {
            return "  UDP 转发";
        }
        if (linkType == 3) {
            return "      P2P";
        }
        if (linkType == 5) {
            return "  TCP 转发";
        }
        return "UNKNOWN";
    }

    private void sendTap(float x, float y) {
        // A tap is 1 then 0 at the same mapped point.
        RemoteControlManager.getInstance().sendMouseInput(toVideoX(x), toVideoY(y), 1, 0, 0);
        RemoteControlManager.getInstance().sendMouseInput(toVideoX(x), toVideoY(y), 0, 0, 0);
    }

    private void saveAutoLockSetting(CheckBox cbEnableAutoLock) {
        // Only turns the switch on; an unchecked box leaves it unchanged.
        if (cbEnableAutoLock != null && cbEnableAutoLock.isChecked()) {
            MMKVUtil.setAutoLockScreenSwitchByAccount(true);
        }
    }

    private int toVideoX(float x) {
        float finalX;
        // Portrait scales x by the short side: x 540 on a 1080 side with a 1920-wide frame gives
        // 960. Landscape uses band width short side x videoWidth / videoHeight, 1920 for that
        // frame, so x 960 stays 960.
        if (isPortrait) {
            finalX = videoWidth * (x / screenHeightPx);
        } else {
            // screen -> video
            float videoScreenWidth = screenHeightPx * 1.0f * videoWidth / videoHeight;
            finalX = videoWidth * (x / videoScreenWidth);
        }

        return (int) finalX;
    }

    private void updateKeyboardHeight(boolean needAnim) {
        int keyboardHeight = keyboardView.getKeyboardHeight();
        // Portrait adds the 30 dp offset; without animation the margin is set after 150 ms, the
        // animation's own length.
        if (isPortrait) {
            keyboardHeight += extraBottomOffset;
        }
        if (needAnim) {
            animateKeyboardOpen(keyboardHeight);
        } else {
            int height = keyboardHeight;
            handler.postDelayed(() -> updateBottomMargin(height), 150L);
        }
    }

    private void applySafeAreaMargins(Rect rect) {
        RelativeLayout.LayoutParams controlBottomParams = (RelativeLayout.LayoutParams) controlBottomCard.getLayoutParams();
        controlBottomParams.leftMargin = rect.left + dpToPx(10);
        controlBottomCard.setLayoutParams(controlBottomParams);
        ViewGroup.MarginLayoutParams keyboardLayoutParams = (ConstraintLayout.LayoutParams) switchKeyboardLayout.getLayoutParams();
        keyboardLayoutParams.setMargins(rect.left, 0, rect.right + dpToPx(10), 0);
        switchKeyboardLayout.setLayoutParams(keyboardLayoutParams);
    }

    private void onKeyboardHeightChanged(int keyboardHeight, boolean isVisible) {
        // In landscape the margins, which depend on the phone keyboard and insets, are reapplied,
        // and the overlay insets refreshed; the navigation bar height read here is local and
        // leaves the field as it was.
        if (!isPortrait) {
            applyOrientationLayout(Configuration.ORIENTATION_LANDSCAPE);
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            gestureOverlay.setInsets(navigationBarHeight, statusBarHeight);
        }

        if (!isVisible) {
            // Any hide empties the input box and its tracked text.
            clearInputEditText();
        }

        // 使用自定义键盘时不处理系统键盘关闭事件
        if (!isVisible && winKeyboardButton.isSelected()) {
            return;
        }

        int paddingHeight = keyboardHeight;
        // Portrait adds 30 dp only while the keyboard is visible.
        if (isPortrait && isVisible) {
            paddingHeight += extraBottomOffset;
        }

        // With the more panel open its margin is kept.
        if (!moreLayout.isSelected()) {
            updateBottomMargin(paddingHeight);
        }

        // 软键盘关闭时，同步关闭键盘
        if (!isVisible && !moreLayout.isSelected() && !winKeyboardButton.isSelected()) {
            // A hide with neither the custom keyboard nor the more panel selected deselects the
            // keyboard button and closes its panel.
            Log.d(TAG, "键盘：被用户手动关闭");
            if (!moreLayout.isSelected() && !winKeyboardButton.isSelected()) {
                keyboardLayout.setSelected(false);
                setKeyboardPanelVisible(false);
            }
        }
    }

    private void updateMouseVisibleRect(@Nullable Matrix matrix, boolean forceRefresh) {
        // Pulls the overlay's current visible rect each time; the mouse receives it with the
        // matrix, which cursor moves pass as null.
        visibleRect = gestureOverlay.getVisibleRect();
        mouseView.setDragArea(visibleRect, matrix);
        if (forceRefresh) {
            refreshMouseRect();
        } else {
            throttledRefreshMouseRect();
        }
    }

    private void saveScreenshot(final byte[] screenshot) {
        // A current monitor is needed for the file name. The save runs on an io thread, serialized
        // on FileUtil.class, into the record directory under the user id, named
        // target_index-millis.jpg; on success the monitor index is mapped to the path in the
        // device's local info.
        final MonitorInfo currentMonitorInfo = RemoteControlManager.getInstance().getCurrentMonitorInfo();
        if (currentMonitorInfo == null) {
            LogUtils.debug(TAG, "handleScreenshot:" + getString(R.string.remote_control_no_vaild_desktop));
            return;
        }
        LogUtils.debug(TAG, "handleScreenshot ");
        Observable<String> observable = Observable.create(emitter -> {
            synchronized (FileUtil.class) {
                // 保存图片
                String path = FileUtil.getRecordFileDir() + File.separator + MMKVUtil.getUserId();
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String targetCode = RemoteControlManager.getInstance().getTargetCode();
                int index = currentMonitorInfo.getMonitor_index();

                String imgName = "/" + targetCode + "_" + index + "-" + System.currentTimeMillis() + ".jpg";
                File image = new File(file, imgName);
                boolean saveFile = FileUtil.saveFile(screenshot, image.getAbsolutePath());
                if (saveFile) {
                    HashMap<Integer, String> map = new HashMap<>();
                    map.put(index, image.getAbsolutePath());
                    MMKVUtil.saveDeviceLocalInfoWithFiles(targetCode, "", map);
                }
            }
        });
        observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe();
    }

    @Override
    public void setPresenter(RemoteControlContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Replaces the box's start drawable with a 15 dp selector; a missing box or drawable leaves it
     * unchanged.
     */
    private void applyCheckBoxDrawable(CheckBox checkBox) {
        if (checkBox == null) {
            return;
        }
        Drawable drawable = AppCompatResources.getDrawable(this,
                R.drawable.selector_remote_screen_checkbox);
        if (drawable == null) {
            return;
        }
        int size = ViewUtil.dp2px(this, 15);
        drawable.setBounds(0, 0, size, size);
        checkBox.setCompoundDrawablesRelative(drawable, null, null, null);
    }


    private void showSecondConfirmDialog(String operationDesc, Runnable onConfirm) {
        // Builds a new dialog on every call and keeps it in the field so both buttons can dismiss
        // it; confirm dismisses before running the action.
        secondConfirmDialog = new EDAlert.Builder(this)
                .setMessage(getString(R.string.remote_control_second_confirm_message,
                        MMKVUtil.getGlobalUserName(), operationDesc))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.remote_control_confirm),
                        getResources().getColor(R.color.brand_color), 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                secondConfirmDialog.dismiss();
                                if (onConfirm != null) {
                                    onConfirm.run();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.remote_control_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        secondConfirmDialog.dismiss();
                    }
                })
                .show();

        View focusedView = secondConfirmDialog.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UploadAppEvent(UploadAppEvent uploadAppEvent) {
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Scaling rule for updateVideoTexture: match the container's width, its height, or the smaller
     * of the two ratios.
     */
    private enum VideoFitMode {
        FIT_CENTER,
        FIT_WIDTH,
        FIT_HEIGHT
    }

}
