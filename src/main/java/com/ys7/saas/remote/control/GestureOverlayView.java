/*
 * Turns touches over a video region into zoom, pan and gesture callbacks, and keeps a
 * scale-and-translate matrix that the listener receives. onTouchEvent routes each event: to the
 * ScaleGestureDetector for pinch zoom, to the two-finger handler for parallel scrolls and
 * two-finger taps, to the single-touch handler for long-press panning, and to the GestureDetector
 * for taps, double taps and drags. Most changes to scale or translation go through
 * clampTranslation and then updateMatrix, which rebuilds transformMatrix and calls
 * onMatrixChanged. A fling moves the translation on every Choreographer frame until it is stopped.
 * setVideoRect must be called first: until then, mapping returns null and clamping leaves the
 * translation alone.
 */
package com.ys7.saas.remote.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.tools.LogUtils;

public class GestureOverlayView extends View {
    private static final String TAG = "GestureOverlayView";
    /**
     * Every scale assignment shown clamps to this range, so the video is never shown smaller than
     * its rect.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;
    private static final float ZOOM_STEP = 2.0f;
    /**
     * Window for two two-finger taps to count as a double tap.
     */
    private static final int DOUBLE_TAP_INTERVAL_MS = 500;
    private static final int LONG_PRESS_DELAY_MS = 500;
    /**
     * Largest midpoint travel for a two-finger touch to still count as a tap.
     */
    private static final float TAP_SLOP_PX = 20f;
    private static final float MOVE_THRESHOLD_PX = 10f;
    /**
     * Pixels per second, averaged over the whole two-finger touch, that mark it as moved even
     * under MOVE_THRESHOLD_PX.
     */
    private static final float FLING_VELOCITY_THRESHOLD = 5f;
    /**
     * Assumed length of the first fling frame, and the least time between matrix rebuilds while
     * pinching.
     */
    private static final long FRAME_INTERVAL_MS = 16L;
    /**
     * Least time between onTransformChanged calls made from clampTranslation.
     */
    private static final long TRANSFORM_CALLBACK_INTERVAL_MS = 120L;
    /**
     * Fling speed in dp per second; each frame converts it to pixels again.
     */
    private static final float FLING_SPEED_DP = 220f;
    private static final long FLING_TIMEOUT_MS = 800L;
    /**
     * Only the cache is built here; init creates transformMatrix, and updateMatrix copies each
     * rebuilt matrix into the cache.
     */
    private Matrix transformMatrix, transformMatrixCache = new Matrix();
    private float scale = 1.0f;
    /**
     * Translation in view pixels, applied after scaling about the video center, so zero keeps the
     * scaled video centered.
     */
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Values from just before the latest fling step; clampTranslation can put these back to refuse
     * a move.
     */
    private float prevTranslateY = 0f;
    private float prevTranslateX = 0f;
    /**
     * Extra pixels the video may move past its normal bounds; set by fling, and cleared when a
     * pinch or a drag starts.
     */
    private float extraScrollRange = 0f;
    private float keyboardHeight = 0f;
    /**
     * Set in init to 70dp; how far clampTranslation lets the video move up past its normal bounds.
     */
    private float edgeThresholdPx = 0f;
    /**
     * Video area in view coordinates; video coordinates are measured from its top-left corner
     * before the transform.
     */
    private RectF mRectF = new RectF();
    private boolean mHasVideoRect = false;
    private int screenWidth;
    private int screenHeight;
    /**
     * Bar sizes that clampTranslation keeps free of video: vertical space in portrait, horizontal
     * space in landscape.
     */
    private int barWidth;
    private int barHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnTransformListener listener;
    private boolean mLongPressTriggered = false;
    private Runnable longPressRunnable;
    /**
     * Copy of the latest ACTION_DOWN, kept while a long press can still fire or a long-press pan
     * runs; it is recycled when released.
     */
    private MotionEvent pendingDownEvent;
    private PointF lastPanPointF;
    private Handler handler = new Handler();
    private boolean twoFingerActive = false;
    private float twoFingerStartY;
    /**
     * Midpoint of the two fingers at the moment the second one landed.
     */
    private float twoFingerStartX;
    private long twoFingerStartTime;
    /**
     * Pointer positions at the previous two-finger sample, overwritten on every move, not the
     * positions at touch-down.
     */
    private float touchStartX1, touchStartY1, touchStartX2, touchStartY2;
    private long lastTapTime = 0;
    private boolean doubleTapping = false;
    private boolean doubleTapDetected = false;
    /**
     * Set when the long press fires and cleared on the next ACTION_DOWN, so the tap that ends the
     * long press is not reported.
     */
    private boolean longPressFired = false;
    private boolean twoFingerMoved = false;
    private boolean mIsScaling = false;
    /**
     * End time of the last pinch; onScroll ignores drags for 500 ms after it.
     */
    private long lastScaleEndTime = 0;
    private boolean mIsPortrait = true;
    /**
     * True only between a keyboard height going to zero and the next clampTranslation that uses
     * it.
     */
    private boolean mIsKeyboardHiding = false;
    private long lastMatrixUpdateTime = 0;
    private long lastTransformCallbackTime = 0L;
    /**
     * Fling direction per axis, always -1, 0 or 1.
     */
    private float vx = 0f;
    private float vy = 0f;
    private long lastFrameTime = 0L;
    private long lastFlingTs = 0L;
    private boolean isFlinging = false;
    private Runnable resetGestureArea;

    public GestureOverlayView(Context context) {
        this(context, null);
    }

    public GestureOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public float getCurrentTranslateY() {
        return translateY;
    }

    /**
     * Each frame moves the translation by a fixed speed times the frame time, against the sign of
     * vx/vy, and posts itself again. Example: at density 3, 220dp is 660 px/s, so a 16 ms frame
     * moves 10.56 px.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // stopFling may run while a frame is still queued; this drops that frame.
            if (!isFlinging) return;
            long now = SystemClock.uptimeMillis();
            if (vx == 0f && vy == 0f) {
                stopFling();
                return;
            }
            if (now - lastFlingTs > FLING_TIMEOUT_MS) {
                lastFlingTs = now;
            }
            // After startFling, lastFrameTime is zero, so the first frame assumes 16 ms.
            long deltaNs = lastFrameTime > 0 ? (frameTimeNanos - lastFrameTime) : FRAME_INTERVAL_MS * 1_000_000L;
            // Frame time is held to 8–24 ms, so a 50 ms stall moves only as far as a 24 ms frame.
            deltaNs = Math.max(8_000_000L, Math.min(24_000_000L, deltaNs));
            lastFrameTime = frameTimeNanos;
            float dt = deltaNs / 1_000_000_000f;
            float dx = vx * (ViewUtil.dp2px(getContext(), FLING_SPEED_DP) * dt);
            float dy = vy * (ViewUtil.dp2px(getContext(), FLING_SPEED_DP) * dt);
            // Saved before moving so clampTranslation can compare against, or restore, the old
            // position.
            prevTranslateY = translateY;
            prevTranslateX = translateX;
            translateX -= dx;
            translateY -= dy;
            clampTranslation();
            updateMatrix();
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    /**
     * Maps the rect from (0,0) to the video size through the transform, then shifts it by the
     * video origin. Example: a 1000x500 video at (0,100) with scale 2 and no translation gives
     * (-500,-150,1500,850). Without a video rect it returns an empty rect.
     */
    public RectF getTransformedVideoRectOnScreen() {
        final RectF result = new RectF();
        if (!mHasVideoRect) return result;
        RectF r0 = new RectF(0, 0, mRectF.width(), mRectF.height());
        transformMatrix.mapRect(r0);
        r0.offset(mRectF.left, mRectF.top);
        result.set(r0);
        return result;
    }

    /**
     * Returns the internal RectF itself, so changes to it change the view's video area.
     */
    public RectF getVisibleRect() {
        return mRectF;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = Math.min(size.x, size.y);
            screenWidth = Math.max(size.x, size.y);
            mIsPortrait = false;
        } else {
            screenHeight = Math.max(size.x, size.y);
            screenWidth = Math.min(size.x, size.y);
            mIsPortrait = true;
        }
        LogUtils.d(TAG, "onConfigurationChanged newConfig.orientation=" + newConfig.orientation + ",screenWidth=" + screenWidth + ",screenHeight=" + screenHeight + ",isPortrait=" + mIsPortrait);
        resetTransform();
        if (listener != null) {
            listener.onOrientationChanged();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Moves the video up by however much the keyboard grew, and down by however much it shrank.
     * Example: 0 to 800 lowers translateY by 800. Going back to 0 raises it by 800 and sets
     * mIsKeyboardHiding, so the next clamp uses its recentering branch. Negative heights count as
     * zero.
     */
    public void setKeyboardHeight(float height) {
        float newHeight = Math.max(0f, height);
        float delta = newHeight - keyboardHeight;
        translateY -= delta;
        mIsKeyboardHiding = (newHeight == 0 && keyboardHeight > 0);
        keyboardHeight = newHeight;
        clampTranslation();
        updateMatrix();
    }

    public void setOnTransformListener(OnTransformListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the rect's values and turns on mapping and clamping; the matrix is not rebuilt until
     * the next transform change.
     */
    public void setVideoRect(RectF rectF) {
        mRectF.set(rectF);
        mHasVideoRect = true;
    }

    /**
     * Screen size is read the same way as in onConfigurationChanged. The long-press runnable,
     * posted on each ACTION_DOWN, reports the down point in video coordinates. It also sets the
     * flags that turn later moves into a pan and suppress the following single tap.
     */
    private void init() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = Math.min(size.x, size.y);
            screenWidth = Math.max(size.x, size.y);
            mIsPortrait = false;
        } else {
            screenHeight = Math.max(size.x, size.y);
            screenWidth = Math.min(size.x, size.y);
            mIsPortrait = true;
        }
        LogUtils.d("GestureOverlayView", "screenWidth=" + screenWidth + ",screenHeight=" + screenHeight);
        edgeThresholdPx = ViewUtil.dp2px(getContext(), 70f);

        transformMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (pendingDownEvent != null && !mLongPressTriggered) {
                    mLongPressTriggered = true;
                    longPressFired = true;
                    PointF vp = mapToVideo(pendingDownEvent.getX(), pendingDownEvent.getY());
                    if (vp != null && listener != null) {
                        listener.onLongPress2(vp.x, vp.y);
                    }
                }
            }
        };
        // A clickable view makes View.onTouchEvent consume the events that the detectors do not
        // claim.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        if (mIsScaling) {
            boolean scaled = scaleDetector.onTouchEvent(event);
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pointerCount < 2) {
                mIsScaling = false;
            }
            return scaled || super.onTouchEvent(event);
        }
        final boolean scaled = scaleDetector.onTouchEvent(event);
        if (scaled && scaleDetector.isInProgress()) {
            mIsScaling = true;
            return true;
        }
        if (pointerCount == 2 && !mIsScaling) {
            handleTwoFingerTouch(event);
        } else if (pointerCount == 1 && twoFingerActive) {
            // The gesture dropped from two fingers back to one, so the two-finger state from the
            // earlier pointer-down is cleared.
            resetTwoFingerState();
        }
        if (!mIsScaling) {
            handleSingleTouch(event);
        }

        final boolean gestureHandled = gestureDetector.onTouchEvent(event);

        return scaled || gestureHandled || super.onTouchEvent(event);
    }

    // Long press followed by a drag is reported as a pan in video coordinates.
    private void handleSingleTouch(final MotionEvent event) {
        // A pinch cancels any long press still waiting and releases the copied down event.
        if (mIsScaling) {
            handler.removeCallbacks(longPressRunnable);
            if (pendingDownEvent != null) {
                pendingDownEvent.recycle();
                pendingDownEvent = null;
            }
            return;
        }
        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        // A second finger ends a running long-press pan at its last point, or at (0,0) if no move
        // was mapped, and cancels a pending long press.
        if (pointerCount > 1) {
            if (mLongPressTriggered) {
                mLongPressTriggered = false;
                if (listener != null) {
                    listener.onPanEnd(lastPanPointF != null ? lastPanPointF.x : 0, lastPanPointF != null ? lastPanPointF.y : 0);
                }
                lastPanPointF = null;
            }
            handler.removeCallbacks(longPressRunnable);
            if (pendingDownEvent != null) {
                pendingDownEvent.recycle();
                pendingDownEvent = null;
            }
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A copy is kept because the system reuses the event after dispatch; the
                // long-press runnable and pan moves read it later.
                pendingDownEvent = MotionEvent.obtain(event);
                longPressFired = false;
                handler.postDelayed(longPressRunnable, LONG_PRESS_DELAY_MS);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves after the long press fired become a pan. They report the original
                // down point and the current point, both in video coordinates. A point outside the
                // video maps to null, and that move is not reported.
                if (mLongPressTriggered && pendingDownEvent != null) {
                    if (listener == null || mIsScaling) return;
                    final PointF downVideo = mapToVideo(pendingDownEvent.getX(), pendingDownEvent.getY());
                    final PointF currentVideo = mapToVideo(event.getX(), event.getY());
                    if (downVideo != null && currentVideo != null) {
                        lastPanPointF = currentVideo;
                        listener.onPanMove(downVideo.x, downVideo.y, currentVideo.x, currentVideo.y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onPanEnd gets the last mapped point, or (0,0) when no move was mapped.
                if (mLongPressTriggered) {
                    mLongPressTriggered = false;
                    if (listener != null) {
                        if (lastPanPointF != null && pendingDownEvent != null) {
                            listener.onPanEnd(lastPanPointF.x, lastPanPointF.y);
                        } else {
                            listener.onPanEnd(0, 0);
                        }
                    }
                    lastPanPointF = null;
                }
                handler.removeCallbacks(longPressRunnable);
                if (pendingDownEvent != null) {
                    pendingDownEvent.recycle();
                    pendingDownEvent = null;
                }
                break;
        }
    }

    // Two fingers moving together in parallel are reported as horizontal or vertical scrolls.
    private void handleTwoFingerTouch(final MotionEvent event) {
        if (mIsScaling) {
            return;
        }
        final int action = event.getActionMasked();
        // Only the first two pointers are read, even if more are down.
        final float x1 = event.getX(0);
        final float y1 = event.getY(0);
        final float x2 = event.getX(1);
        final float y2 = event.getY(1);
        final float midX = (x1 + x2) / 2;
        final float midY = (y1 + y2) / 2;
        final float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // During ACTION_POINTER_DOWN the count includes the new pointer, so two means the
                // second finger just landed.
                if (event.getPointerCount() == 2) {
                    twoFingerActive = true;
                    twoFingerMoved = false;
                    twoFingerStartX = midX;
                    twoFingerStartY = midY;
                    twoFingerStartTime = System.currentTimeMillis();
                    touchStartX1 = x1;
                    touchStartY1 = y1;
                    touchStartX2 = x2;
                    touchStartY2 = y2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingerActive && !mIsScaling) {
                    // deltaX/deltaY measure from the touch-down midpoint and decide whether the
                    // fingers moved. deltaTouchMid measures from the previous sample and is the
                    // scroll amount reported.
                    float deltaX = midX - twoFingerStartX;
                    float deltaY = midY - twoFingerStartY;
                    float touchStartMidX = (touchStartX1 + touchStartX2) / 2;
                    float touchStartMidY = (touchStartY1 + touchStartY2) / 2;
                    float deltaTouchMidX = midX - touchStartMidX;
                    float deltaTouchMidY = midY - touchStartMidY;
                    float translationDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    long timeElapsed = System.currentTimeMillis() - twoFingerStartTime;
                    // Average speed since touch-down in px/s. Example: 6 px after 500 ms is 12
                    // px/s, over the threshold of 5. The same 6 px after 2000 ms is 3 px/s, so it
                    // does not count.
                    float velocity = translationDistance / (timeElapsed > 0 ? timeElapsed / 1000f : 1f);
                    if (translationDistance > MOVE_THRESHOLD_PX || velocity > FLING_VELOCITY_THRESHOLD) {
                        twoFingerMoved = true;
                        float currentDistance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
                        float touchStartDistance = (float) Math.sqrt(Math.pow(touchStartX2 - touchStartX1, 2) + Math.pow(touchStartY2 - touchStartY1, 2));
                        float distanceChange = Math.abs(currentDistance - touchStartDistance);
                        // Treats the move as a pan rather than a pinch when the finger spread
                        // changed by under 10%. Example: at 400 px apart, the change must stay
                        // below 40 px.
                        if (distanceChange < distance * 0.1f) {
                            float vectorAX = x1 - touchStartX1;
                            float vectorAY = y1 - touchStartY1;
                            float vectorBX = x2 - touchStartX2;
                            float vectorBY = y2 - touchStartY2;
                            // A positive dot product means both fingers moved in roughly the same
                            // direction since the previous sample.
                            float dotProduct = vectorAX * vectorBX + vectorAY * vectorBY;
                            if (dotProduct > 0) {
                                LogUtils.d("GestureOverlayView", "handleTwoFingerGesture dotProduct : " + dotProduct);
                                // The reported position is the touch-down midpoint, not the
                                // current one; if it lies outside the video, nothing is reported.
                                PointF vp = mapToVideo(twoFingerStartX, twoFingerStartY);
                                if (vp != null) {
                                    // One axis must be at least 1.5 times the other. Example: dx
                                    // 30 against dy 15 is horizontal, since 30 > 22.5. Diagonal
                                    // moves report nothing.
                                    if (Math.abs(deltaTouchMidX) > Math.abs(deltaTouchMidY) * 1.5f) {
                                        if (listener != null) {
                                            listener.onHorizontalScroll(vp.x, vp.y, deltaTouchMidX);
                                        }
                                    } else if (Math.abs(deltaTouchMidY) > Math.abs(deltaTouchMidX) * 1.5f) {
                                        if (listener != null) {
                                            listener.onVerticalScroll(vp.x, vp.y, deltaTouchMidY);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Saved for every move, reported or not, so the next sample measures only its
                    // own step.
                    touchStartX1 = x1;
                    touchStartY1 = y1;
                    touchStartX2 = x2;
                    touchStartY2 = y2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // During ACTION_POINTER_UP the count still includes the lifting finger, so two
                // means the touch is dropping to one finger.
                if (event.getPointerCount() == 2 && twoFingerActive && !mIsScaling) {
                    final float deltaMidX = midX - twoFingerStartX;
                    final float deltaMidY = midY - twoFingerStartY;
                    final float translationDistance = (float) Math.sqrt(deltaMidX * deltaMidX + deltaMidY * deltaMidY);
                    // A two-finger touch that moved clears the tap history. A still one within 500
                    // ms of the previous two-finger tap sets doubleTapDetected for 300 ms; while
                    // that flag is set, a tap does not start a new window.
                    if (twoFingerMoved || translationDistance >= TAP_SLOP_PX) {
                        lastTapTime = 0;
                    } else {
                        final long now = System.currentTimeMillis();
                        if (now - lastTapTime < DOUBLE_TAP_INTERVAL_MS) {
                            doubleTapDetected = true;
                            lastTapTime = 0;
                            handler.removeCallbacks(resetGestureArea);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doubleTapDetected = false;
                                }
                            }, 300);
                        } else {
                            if (!doubleTapDetected) {
                                lastTapTime = now;
                                handler.removeCallbacks(resetGestureArea);
                                resetGestureArea = new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                };
                                handler.postDelayed(resetGestureArea, DOUBLE_TAP_INTERVAL_MS);
                            }
                        }
                    }
                    resetTwoFingerState();
                }
                break;
        }
    }

    /**
     * Called when the second finger lifts, or when onTouchEvent sees one pointer while two-finger
     * tracking is still on.
     */
    private void resetTwoFingerState() {
        twoFingerActive = false;
        twoFingerMoved = false;
        touchStartX1 = 0;
        touchStartY1 = 0;
        touchStartX2 = 0;
        touchStartY2 = 0;
        twoFingerStartX = 0;
        twoFingerStartY = 0;
        twoFingerStartTime = 0;
    }

    @Nullable
    public PointF mapToVideo(float px, float py) {
        if (listener != null) {
            listener.onTransformChanged();
        }
        if (!mHasVideoRect) return null;
        float[] pts = new float[]{px - mRectF.left, py - mRectF.top};
        Matrix inv = new Matrix();
        if (transformMatrix.invert(inv)) {
            inv.mapPoints(pts);
            float vx = pts[0];
            float vy = pts[1];
            if (vx >= 0 && vx <= mRectF.width() && vy >= 0 && vy <= mRectF.height()) {
                return new PointF(vx, vy);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Adds only the video origin and ignores scale and translation.
     */
    private PointF videoToView(float x, float y) {
        return new PointF(x + mRectF.left, y + mRectF.top);
    }

    /**
     * Gesture callbacks whose positions come from mapToVideo are in video coordinates.
     * onHorizontalScroll and onVerticalScroll pass the per-sample midpoint change in view pixels
     * as their last argument.
     */
    public interface OnTransformListener {
        void onMatrixChanged(Matrix matrix);

        void onTransformReset();

        void onVideoTap(float x, float y);

        void onBlackAreaTap();

        void onPanMove(float downVideoX, float downVideoY, float lastVideoX, float lastVideoY);

        void onPanEnd(float x, float y);

        void onDoubleTap2(float x, float y);

        void onLongPress2(float x, float y);

        void onScaleEnd2();

        void onDragBegin(float x, float y);

        void onOrientationChanged();

        void onTransformChanged();

        void onHorizontalScroll(float x, float y, float v);

        void onVerticalScroll(float x, float y, float v);
    }

    /**
     * Clears scale, translation, keyboard offset and extra range. The clamp then leaves the video
     * centered. The last notify reports the matrix even when updateMatrix returned early because
     * of its pinch throttle.
     */
    public void resetTransform() {
        scale = 1.0f;
        translateX = 0f;
        translateY = 0f;
        keyboardHeight = 0f;
        mIsKeyboardHiding = false;
        transformMatrix.reset();
        extraScrollRange = 0;
        prevTranslateY = 0;
        prevTranslateX = 0;
        clampTranslation();
        updateMatrix();
        notifyTransformChanged();
    }

    /**
     * Bar sizes feed the reserves in clampTranslation: barWidth plus twice barHeight vertically in
     * portrait, and barWidth plus twice the left and right safe insets horizontally in landscape.
     */
    public void setInsets(final int barWidth, final int barHeight) {
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        clampTranslation();
        updateMatrix();
    }

    /**
     * Passes transformMatrix itself, which later updates change in place.
     */
    private void notifyTransformChanged() {
        if (listener != null) {
            listener.onMatrixChanged(transformMatrix);
        }
    }

    // Only the sign of each velocity is used; the speed is fixed per frame.
    public void fling(float velocityX, float velocityY, float extraScrollRange) {
        // A negative range keeps the previous one; zero or more replaces it.
        if (extraScrollRange >= 0) {
            this.extraScrollRange = extraScrollRange;
        }
        vx = velocityX > 0 ? 1 : (velocityX < 0 ? -1 : 0);
        vy = velocityY > 0 ? 1 : (velocityY < 0 ? -1 : 0);
        lastFlingTs = SystemClock.uptimeMillis();
        if (vx == 0f && vy == 0f) {
            stopFling();
        } else {
            // If a fling is already running, startFling returns at once, but the new direction
            // takes effect on the next frame.
            startFling();
        }
    }

    private void startFling() {
        if (isFlinging) return;
        isFlinging = true;
        lastFrameTime = 0;
        // Removing first ensures only one frame callback is queued.
        Choreographer.getInstance().removeFrameCallback(frameCallback);
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    private void stopFling() {
        isFlinging = false;
        lastFrameTime = 0;
        vx = 0f;
        vy = 0f;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    /**
     * Limits translation to [0, (scale-1)×size]. Example: scale 2 and width 1000 allow 0 to 1000.
     * It then replaces the whole matrix with a pure translation, and the next updateMatrix
     * rebuilds the scale. It does not notify the listener.
     */
    private void clampAndApply() {
        if (!mHasVideoRect) return;
        final float viewW = mRectF.width();
        final float viewH = mRectF.height();
        final float maxX = (scale - 1) * viewW;
        final float maxY = (scale - 1) * viewH;
        if (translateX < 0) translateX = 0;
        if (translateX > maxX) translateX = maxX;
        if (translateY < 0) translateY = 0;
        if (translateY > maxY) translateY = maxY;
        transformMatrix.setTranslate(translateX, translateY);
        invalidate();
    }

    /**
     * Shifts the stored translation, then clampAndApply limits it and sets the matrix again.
     */
    public void panBy(float dx, float dy) {
        transformMatrix.postTranslate(dx, dy);
        invalidate();
        translateX += dx;
        translateY += dy;
        clampAndApply();
    }

    public void cancelFling() {
        stopFling();
    }

    /**
     * Recomputed on each clampTranslation from orientation and insets.
     */
    private int horizontalReserve, verticalReserve;

    // Keeps the scaled video within the screen, allowing extra room for scrolling and the keyboard.
    private void clampTranslation() {
        // Listener updates are throttled to one per 120 ms, but are sent on every call while no
        // video rect is set.
        long ts = SystemClock.uptimeMillis();
        if (listener != null && (!mHasVideoRect || (ts - lastTransformCallbackTime) > TRANSFORM_CALLBACK_INTERVAL_MS)) {
            listener.onTransformChanged();
            lastTransformCallbackTime = ts;
        }
        if (!mHasVideoRect) return;
        float videoWidth = mRectF.width();
        float videoHeight = mRectF.height();
        float scaledWidth = videoWidth * scale;
        float scaledHeight = videoHeight * scale;
        if (mIsPortrait) {
            horizontalReserve = 0;
            verticalReserve = barWidth + (barHeight * 2);
        } else {
            Rect rect = ViewUtil.getSafeAreaInsets(this);
            horizontalReserve = barWidth + ((rect.left + rect.right) * 2);
            verticalReserve = 0;
        }
        // When the scaled video is narrower than the free width, each side gap is (screenWidth -
        // scaledWidth - reserve)/2. With extra range, translateX is held to [min(0, gap - extra),
        // max(0, extra - gap)]. Example: screen 1080, video 900, extra 300: gap 90, range [-210,
        // 0]. A positive result restores the previous value. Without extra range the video is
        // recentered.
        if (scaledWidth < screenWidth - horizontalReserve) {
            if (extraScrollRange > 0) {
                // After a fling moved the video left, a move back to the right is refused while
                // the left gap plus the previous offset is still zero or more.
                if (prevTranslateX < 0f && translateX > prevTranslateX && (screenWidth - scaledWidth - horizontalReserve) / 2 + prevTranslateX >= 0) {
                    translateX = prevTranslateX;
                } else {
                    float maxX = Math.max(0, extraScrollRange - (screenWidth - scaledWidth - horizontalReserve) / 2);
                    float minX = Math.max(Math.min(0, -extraScrollRange + (screenWidth - scaledWidth - horizontalReserve) / 2), Math.min(maxX, translateX));
                    translateX = minX;
                }
                if (translateX > 0) {
                    translateX = prevTranslateX;
                }
            } else {
                translateX = 0;
            }
        } else {
            // When wider than the free width, translateX may move half the overflow each way, and
            // the extra range extends the left limit. Example: 2160 wide on a 1080 screen gives
            // [-540 - extra, 540].
            float maxX = Math.max(0, (scaledWidth - (screenWidth - horizontalReserve)) / 2);
            float minX = Math.max(Math.min(0, -(scaledWidth - (screenWidth - horizontalReserve)) / 2) - extraScrollRange, Math.min(maxX, translateX));
            translateX = minX;
        }
        if (scaledHeight <= screenHeight - verticalReserve) {
            // With extra range or an open keyboard, translateY is held between the gap minus the
            // larger of the two, and zero. Example: screen 2400, reserve 200, video 600 gives a
            // gap of 800; a 1000 px keyboard allows [-200, 0].
            if (extraScrollRange + keyboardHeight > 0 && !mIsKeyboardHiding) {
                if (prevTranslateY < 0f && translateY > prevTranslateY && (screenHeight - verticalReserve - scaledHeight) / 2 + prevTranslateY >= 0) {
                    translateY = prevTranslateY;
                } else {
                    float maxY = Math.max(0, extraScrollRange - (screenHeight - verticalReserve - scaledHeight) / 2);
                    float minY = Math.min(0, -extraScrollRange + (screenHeight - verticalReserve - scaledHeight) / 2);
                    if (keyboardHeight > extraScrollRange) {
                        minY = Math.min(0, -keyboardHeight + (screenHeight - verticalReserve - scaledHeight) / 2);
                    }
                    translateY = Math.max(minY, Math.min(maxY, translateY));
                }
                if (translateY > 0) {
                    translateY = prevTranslateY;
                }
            } else {
                // Without extra range or keyboard, or right after the keyboard closed, the video
                // recenters. The exception: if the gap is under edgeThresholdPx and it was moved
                // up, it stays there, limited to -edgeThresholdPx.
                if (mIsKeyboardHiding) {
                    mIsKeyboardHiding = false;
                }
                float dy = (screenHeight - verticalReserve - scaledHeight) / 2;
                if (dy < edgeThresholdPx && translateY < 0) {
                    if (Math.abs(translateY) > edgeThresholdPx) {
                        translateY = -edgeThresholdPx;
                    }
                } else {
                    translateY = 0;
                }
            }
        } else {
            // When taller than the free height, translateY spans half the overflow each way. The
            // lower limit also goes down by the extra range, or by edgeThresholdPx when there is
            // none. A keyboard taller than extra plus edgeThresholdPx sets the lower limit by its
            // own height.
            float maxY = (scaledHeight - (screenHeight - verticalReserve)) / 2;
            float minY = -(scaledHeight - (screenHeight - verticalReserve)) / 2 - extraScrollRange - edgeThresholdPx;
            if (extraScrollRange > 0) {
                minY = -(scaledHeight - (screenHeight - verticalReserve)) / 2 - extraScrollRange;
            }
            if (keyboardHeight > extraScrollRange + edgeThresholdPx) {
                minY = -(scaledHeight - (screenHeight - verticalReserve)) / 2 - keyboardHeight;
            }
            translateY = Math.max(minY, Math.min(maxY, translateY));
        }
    }

    /**
     * Scales about the video center, then translates, so the same matrix serves drawing and
     * mapToVideo. While pinching, rebuilds closer than 16 ms apart are skipped; the stored state
     * stays and the next call applies it.
     */
    private void updateMatrix() {
        long ms = System.currentTimeMillis();
        if (mIsScaling && (ms - lastMatrixUpdateTime) < FRAME_INTERVAL_MS) {
            return;
        }
        lastMatrixUpdateTime = ms;
        transformMatrix.reset();
        transformMatrix.postScale(scale, scale, mRectF.width() / 2, mRectF.height() / 2);
        transformMatrix.postTranslate(translateX, translateY);
        transformMatrixCache.set(transformMatrix);
        notifyTransformChanged();
    }

    private void setScale(float targetScale) {
        // Keeps the current translation; only the clamp moves it.
        targetScale = Math.max(MIN_SCALE, Math.min(targetScale, MAX_SCALE));
        if (targetScale == scale) return;
        scale = targetScale;
        clampTranslation();
        updateMatrix();
    }

    /**
     * Keeps the given video point at the same place on screen. It shifts the translation by that
     * point's offset from center times the change in scale. Example: width 1000, point x=750,
     * scale 1 to 2: dx = 0.25×1000×1 = 250. The point stays at 500+2×250-250 = 750.
     */
    private void scaleAroundPoint(float touchVx, float touchVy, float targetScale) {
        targetScale = Math.max(MIN_SCALE, Math.min(targetScale, MAX_SCALE));
        if (targetScale == scale) return;
        final float px = touchVx / mRectF.width();
        final float py = touchVy / mRectF.height();
        final float dScale = targetScale - scale;
        final float dx = (px - 0.5f) * mRectF.width() * dScale;
        final float dy = (py - 0.5f) * mRectF.height() * dScale;
        translateX -= dx;
        translateY -= dy;
        scale = targetScale;
        clampTranslation();
        updateMatrix();
    }


    /**
     * The pinch focus is fixed in video coordinates when the pinch starts, falling back to the
     * video center if the focus is outside it. Each step applies the same pivot math as
     * scaleAroundPoint, so moving the fingers during a pinch does not pan.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float focusVideoX, focusVideoY;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mIsScaling = true;
            extraScrollRange = 0;
            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();
            PointF vp = mapToVideo(focusX, focusY);
            if (vp != null) {
                focusVideoX = vp.x;
                focusVideoY = vp.y;
            } else {
                focusVideoX = mRectF.width() / 2;
                focusVideoY = mRectF.height() / 2;
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mIsScaling = true;
            float scaleFactor = detector.getScaleFactor();
            // The factor is per step relative to the current scale; at 5 or 1 the change is zero
            // and the translation stays.
            float newScale = Math.max(MIN_SCALE, Math.min(scale * scaleFactor, MAX_SCALE));
            float px = focusVideoX / mRectF.width();
            float py = focusVideoY / mRectF.height();
            float dScale = newScale - scale;
            float dx = (px - 0.5f) * mRectF.width() * dScale;
            float dy = (py - 0.5f) * mRectF.height() * dScale;
            float newTranslateX = translateX + (0 - dx);
            float newTranslateY = translateY + (0 - dy);
            translateX = newTranslateX;
            translateY = newTranslateY;
            scale = newScale;
            clampTranslation();
            updateMatrix();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mIsScaling = false;
            // Recorded so onScroll can ignore drags from fingers lifting right after the pinch.
            lastScaleEndTime = System.currentTimeMillis();
            clampTranslation();
            updateMatrix();
            if (listener != null) {
                listener.onScaleEnd2();
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Holds for 300 ms so onSingleTapConfirmed drops taps that arrive in that time.
            doubleTapping = true;
            final PointF vp = mapToVideo(e.getX(), e.getY());
            if (vp != null && listener != null) {
                listener.onDoubleTap2(vp.x, vp.y);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleTapping = false;
                }
            }, 300);
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // Drags with more than one pointer at either end are left to the pinch and two-finger
            // handlers.
            if ((scale < 1.0f && extraScrollRange <= 0 && !(keyboardHeight > 0)) || e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
                return false;
            }
            LogUtils.d(TAG, "onScroll: mIsScaling = " + mIsScaling);
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastScaleEndTime) < 500) {
                LogUtils.d(TAG, "onScroll: 缩放后的误触拖动不处理");
                return false;
            }
            // A drag cancels a pending long press. Releasing the down copy also stops a long-press
            // pan, because pan moves need it.
            handler.removeCallbacks(longPressRunnable);
            if (pendingDownEvent != null) {
                pendingDownEvent.recycle();
                pendingDownEvent = null;
            }
            // A manual drag uses the normal bounds, without fling room.
            extraScrollRange = 0;
            // Scroll distances are the previous minus the current position, so subtracting makes
            // the video follow the finger.
            translateX -= distanceX;
            translateY -= distanceY;
            clampTranslation();
            updateMatrix();
            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // Taps ending a long press, or coming right after a double tap, are not reported. A
            // tap inside the video is reported in video coordinates; anywhere else, including
            // before setVideoRect, it counts as a black-area tap.
            if (doubleTapping || longPressFired) return true;
            final PointF vp = mapToVideo(e.getX(), e.getY());
            if (vp != null) {
                LogUtils.d(TAG, "Tap on video at: " + vp.x + ", " + vp.y);
                if (listener != null) {
                    listener.onVideoTap(vp.x, vp.y);
                }
            } else {
                LogUtils.d(TAG, "Tap on black area");
                if (listener != null) {
                    listener.onBlackAreaTap();
                }
            }
            return true;
        }
    }
}
