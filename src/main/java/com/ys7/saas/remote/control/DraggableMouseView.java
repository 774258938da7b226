/*
 * A floating on-screen mouse widget: a FrameLayout that builds its own button, arrow, ring and
 * ball images in code, can be dragged around inside its parent, and reports clicks, long presses,
 * drags, edge moves and wheel angles to an OnButtonClickListener. Every touch goes through
 * handleTouch. DOWN and UP/CANCEL are hit-tested against the buttons and routed to one of four
 * GestureDetectors. MOVE either repositions the view within the allowed range or, after a middle
 * long press, moves the ball around the ring. Positions are converted into dragArea coordinates
 * through the inverse of the supplied matrix. A main-thread Handler hides the view five seconds
 * after a touch ends, and auto-hide is switched off while a finger is down.
 */
package com.ys7.saas.remote.control;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.control.R;
import com.ys7.saas.tools.LogUtils;

/**
 * Children are added in initViews in a fixed order, so later ones draw on top: the ring and ball
 * are at the bottom and the arrow is on top.
 */
public class DraggableMouseView extends FrameLayout {
    private static final String TAG = "DraggableMouseView";

    private ImageView leftButtonView;
    private ImageView rightButtonView;
    private ImageView middleButtonView;
    private ImageView downButtonView;
    /**
     * Arrow image pinned to this view's top-left corner with zero margins.
     */
    private ImageView arrowView;
    /**
     * Ring that fills this view minus a 6dp inset on each side; it stays invisible except in wheel
     * mode.
     */
    private ImageView middleCircleView;
    /**
     * 30dp ball that enterMiddleWheelMode places on the ring and the wheel branch of handleTouch
     * moves around it.
     */
    private ImageView middleBallView;
    
    private Drawable leftButtonNormal;
    private Drawable leftButtonPressed;
    private Drawable leftButtonPressedAlt;
    private Drawable rightButtonNormal;
    private Drawable rightButtonPressed;
    private Drawable rightButtonPressedAlt;
    private Drawable downButtonPressed;
    private Drawable downButtonNormal;
    private Drawable middleButtonNormal;
    private Drawable middleButtonHeld;
    /**
     * Rectangle in the same coordinate space as getX()/getY(); mapToDragArea, getBoundaryCode and
     * keepYInsideArea subtract its left/top before applying the inverse matrix, and a null value
     * makes all three bail out.
     */
    private RectF dragArea;
    /**
     * Optional limit on getX()/getY(): left/top are used as minimums and right/bottom are used
     * unchanged as maximums; null falls back to the parent and max-coordinate limits alone.
     */
    private RectF boundary;
    // 记录各按键当前是否处于长按状态
    private boolean leftLongPressed = false;
    /**
     * Set by the detectors' onLongPress and cleared at the end of UP/CANCEL, after the matching
     * release callback has been sent.
     */
    private boolean rightLongPressed = false;
    /**
     * True while wheel mode is active; MOVE then rotates the ball instead of dragging the view.
     */
    private boolean middleLongPressed = false;
    /**
     * Starts as identity and is replaced only by a non-null matrix in setDragArea; each mapping
     * inverts it again.
     */
    private Matrix matrix = new Matrix();
    private OnButtonClickListener listener;
    /**
     * Bound to the main looper, so the auto-hide runnable runs on the UI thread where
     * setVisibility is allowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The flag is checked again when the runnable fires, so a timer posted by show() while
     * auto-hide is off does not hide the view.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoHideEnabled) {
                hide();
            }
        }
    };
    /**
     * Distance from the raw touch point to the view's X/Y at DOWN, so MOVE keeps the same grab
     * point: raw 300 with getX 250 gives 50, and a finger at 340 puts the view at 290.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private GestureDetector leftGestureDetector;
    private GestureDetector rightGestureDetector;
    private GestureDetector middleGestureDetector;
    private GestureDetector downGestureDetector;
    private boolean autoHideEnabled = true;
    /**
     * Optional caps from setMaxCoordinates; a value of 0 or less is ignored once the parent has a
     * size.
     */
    private float maxX;
    private float maxY;
    /**
     * Set by hide() and cleared by show().
     */
    private boolean hidden = false;
    /** 按下时的位置（相对 mouseView），用于中键滚轮模式下判定轻微移动 */
    private float midLongPressInitialX;
    private float midLongPressInitialY;
    /**
     * Set while a drag presses past the screen limit; finishMove reports onMoveEnd once and clears
     * it.
     */
    private boolean moveDirty = false;

    /**
     * Every constructor calls initViews, so the child views and detectors exist however the view
     * is created.
     */
    public DraggableMouseView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public DraggableMouseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DraggableMouseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public DraggableMouseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }
    
    /**
     * 视图从窗口分离时清理资源
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 清除所有待执行的隐藏任务，避免Handler形成的内存泄漏
        handler.removeCallbacks(autoHideRunnable);
    }

    /**
     * 此方法用来重置 定时自动隐藏方法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 重置自动隐藏计时器
        if (autoHideEnabled) {
            // Reached only for events handleTouch returns false for, because the touch listener
            // consumes everything else; restarting here re-arms the hide timer after such events.
            restartAutoHideTimer();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Enabling does not post the timer itself; the UP path calls show() and onTouchEvent calls
     * restartAutoHideTimer for that.
     */
    public void setAutoHideEnabled(boolean enabled) {
        this.autoHideEnabled = enabled;
        if (!enabled) {
            // 禁用时，取消当前待执行的隐藏任务
            handler.removeCallbacks(autoHideRunnable);
        }
    }

    /**
     * All callbacks are made from touch handling on the UI thread. onWheelRotate receives the
     * angle followed by the mapped dragArea point as its second and third arguments, and
     * onHorizontalMove/onVerticalMove receive this view's measured width as their second argument.
     */
    public interface OnButtonClickListener {
        void onLeftClick();
        void onRightClick();
        void onMiddleClick();
        void onLeftLongPress();
        void onRightLongPress();
        void onLeftDoubleTap();
        void onHorizontalMove(float dx, float sensitivity);
        void onVerticalMove(float dy, float sensitivity);
        void onWheelRotate(float angle, float speed, float relativeY, int type);
        void onLeftDrag(MotionEvent event);
        void onRightDrag(MotionEvent event);
        void onLeftRelease();
        void onRightRelease();
        void onMiddleDragEnd();
        void onHide();  // 自动隐藏回调
        void onMoveEnd();
        void onCursorMoved();
    }
    
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
    
    
    /**
     * Compares raw screen coordinates with the button's on-screen bounds, edges included, so it
     * stays correct however the view has been moved.
     */
    private boolean isInMiddleButton(MotionEvent event) {
        int[] location = new int[2];
        middleButtonView.getLocationOnScreen(location);
        
        int x = location[0];
        int y = location[1];
        int width = middleButtonView.getWidth();
        int height = middleButtonView.getHeight();
        
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        
        return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
    }

    /**
     * Takes the smaller of maxX and the parent width when both are positive, the parent width when
     * maxX is 0 or less, or maxX alone before the parent has a width, then subtracts this view's
     * width so its right edge stays inside. For example, maxX 1080, parent 1000 and width 200 give
     * 800. The result is never negative.
     */
    private float getMaxScreenDragX() {
        float limit = maxX;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentW = parentView.getWidth();
            if (parentW > 0) {
                limit = (limit > 0) ? Math.min(limit, parentW) : parentW;
            }
        }
        return Math.max(0f, limit - getMeasuredWidth());
    }

    /**
     * Vertical counterpart of getMaxScreenDragX, using maxY, the parent height and this view's
     * measured height.
     */
    private float getMaxScreenDragY() {
        float limit = maxY;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentH = parentView.getHeight();
            if (parentH > 0) {
                limit = (limit > 0) ? Math.min(limit, parentH) : parentH;
            }
        }
        return Math.max(0f, limit - getMeasuredHeight());
    }

    /**
     * The screen range always starts at the parent's left and top edges.
     */
    private float getMinScreenDragX() {
        return 0f;
    }

    private float getMinScreenDragY() {
        return 0f;
    }

    /**
     * With a boundary set, its right edge is returned unchanged; otherwise the result is the same
     * as getMaxScreenDragX.
     */
    private float getMaxDragX() {
        if (boundary != null) {
            return boundary.right;
        }
        float limit = maxX;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentW = parentView.getWidth();
            if (parentW > 0) {
                limit = (limit > 0) ? Math.min(limit, parentW) : parentW;
            }
        }
        return Math.max(0f, limit - getMeasuredWidth());
    }

    private float getMaxDragY() {
        if (boundary != null) {
            return boundary.bottom;
        }
        float limit = maxY;
        ViewParent parent = getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            int parentH = parentView.getHeight();
            if (parentH > 0) {
                limit = (limit > 0) ? Math.min(limit, parentH) : parentH;
            }
        }
        return Math.max(0f, limit - getMeasuredHeight());
    }

    /**
     * The boundary's left edge, or 0 when no boundary is set.
     */
    private float getMinDragX() {
        return boundary != null ? boundary.left : 0f;
    }

    private float getMinDragY() {
        return boundary != null ? boundary.top : 0f;
    }

    /**
     * An inverted range yields min instead of throwing: clampValue(50, 100, 80) returns 100.
     */
    private float clampValue(float value, float min, float max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Intersects the boundary range with the screen range. If they do not overlap, it falls back
     * to the screen range: a boundary left of 900 with a screen max of 800 returns 0.
     */
    private float getEffectiveMinX() {
        float min = Math.max(getMinDragX(), getMinScreenDragX());
        float max = Math.min(getMaxDragX(), getMaxScreenDragX());
        if (max < min) {
            return getMinScreenDragX();
        }
        return min;
    }

    private float getEffectiveMinY() {
        float min = Math.max(getMinDragY(), getMinScreenDragY());
        float max = Math.min(getMaxDragY(), getMaxScreenDragY());
        if (max < min) {
            return getMinScreenDragY();
        }
        return min;
    }

    /**
     * Uses the same overlap test as getEffectiveMinX, so the min and max always come from the same
     * range, either the intersection or the screen range.
     */
    private float getEffectiveMaxX() {
        float min = Math.max(getMinDragX(), getMinScreenDragX());
        float max = Math.min(getMaxDragX(), getMaxScreenDragX());
        if (max < min) {
            return getMaxScreenDragX();
        }
        return max;
    }

    private float getEffectiveMaxY() {
        float min = Math.max(getMinDragY(), getMinScreenDragY());
        float max = Math.min(getMaxDragY(), getMaxScreenDragY());
        if (max < min) {
            return getMaxScreenDragY();
        }
        return max;
    }

    /**
     * Does nothing before the view is attached and laid out, because the limits depend on the
     * measured and parent sizes. Moves of half a pixel or less are skipped, so sub-pixel
     * differences leave the position untouched.
     */
    public void clampToBoundary() {
        if (!isAttachedToWindow() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float minX = getEffectiveMinX();
        float maxXValue = getEffectiveMaxX();
        float minY = getEffectiveMinY();
        float maxYValue = getEffectiveMaxY();

        float currentX = getX();
        float currentY = getY();

        float clampedX = clampValue(currentX, minX, maxXValue);
        float clampedY = clampValue(currentY, minY, maxYValue);

        if (Math.abs(clampedX - currentX) > 0.5f) {
            setX(clampedX);
        }
        if (Math.abs(clampedY - currentY) > 0.5f) {
            setY(clampedY);
        }
    }

      /**
       * Lays out the children with absolute margins inside the FrameLayout from fixed dp sizes. At
       * a scale where dip2px returns the dp value unchanged, the left button sits at (40,25), the
       * right at (98,25), the middle at (80,38) and the down button at (40,109). It then wires the
       * touch listener and one GestureDetector per button.
       */
      private void initViews() {
        int buttonWidth, buttonHeight, buttonSpacing, buttonTopMargin;
        int middleButtonWidth, middleButtonHeight;
        int downButtonWidth, downButtonHeight, downButtonOffsetY;
        int arrowWidth, arrowHeight;

        // 加载资源
        leftButtonNormal = getResources().getDrawable(R.drawable.mouse_l);
        leftButtonPressed = getResources().getDrawable(R.drawable.mouse_l_press);
        leftButtonPressedAlt = getResources().getDrawable(R.drawable.mouse_l_press);
        
        rightButtonNormal = getResources().getDrawable(R.drawable.mouse_r);
        rightButtonPressed = getResources().getDrawable(R.drawable.mouse_r_press);
        rightButtonPressedAlt = getResources().getDrawable(R.drawable.mouse_r_press);
        
        downButtonPressed = getResources().getDrawable(R.drawable.mouse_d_press);

        middleButtonNormal = getResources().getDrawable(R.drawable.mouse_middle);
        middleButtonHeld = getResources().getDrawable(R.drawable.mouse_middle_h);
        downButtonNormal = getResources().getDrawable(R.drawable.mouse_d);
        
        Drawable arrowDrawable = getResources().getDrawable(R.drawable.mouse_arrow);
        
        // 预计算尺寸
        int buttonWidthDp = 61;        // 按钮宽度
        int buttonHeightDp = 87;       // 按钮高度
        int leftMarginDp = 40;         // 左边距
        int topMarginDp = 25;          // 顶边距
        int spacingDp = -3;            // 间距
        int middleWidthDp = 40;        // 中间按钮宽度
        int middleHeightDp = 60;       // 中间按钮高度
        int downWidthDp = 118;         // 下部按钮宽度
        int downHeightDp = 65;         // 下部按钮高度
        int downOffsetDp = -3;         // 下部按钮偏移
        int arrowWidthDp = 17;         // 箭头宽度
        int arrowHeightDp = 22;        // 箭头高度
        
        // 转换为像素
        buttonWidth = ViewUtil.dip2px(getContext(), buttonWidthDp);          // 按钮宽度
        buttonHeight = ViewUtil.dip2px(getContext(), buttonHeightDp);        // 按钮高度
        buttonSpacing = ViewUtil.dip2px(getContext(), spacingDp);            // 间距
        buttonTopMargin = ViewUtil.dip2px(getContext(), topMarginDp);        // 顶边距
        int buttonLeftMargin = ViewUtil.dip2px(getContext(), leftMarginDp);  // 左边距
        
        middleButtonWidth = ViewUtil.dip2px(getContext(), middleWidthDp);    // 中间按钮宽度
        middleButtonHeight = ViewUtil.dip2px(getContext(), middleHeightDp);  // 中间按钮高度
        
        downButtonWidth = ViewUtil.dip2px(getContext(), downWidthDp);        // 下部按钮宽度
        downButtonHeight = ViewUtil.dip2px(getContext(), downHeightDp);      // 下部按钮高度
        downButtonOffsetY = ViewUtil.dip2px(getContext(), downOffsetDp);     // 下部按钮偏移
        
        arrowWidth = ViewUtil.dip2px(getContext(), arrowWidthDp);            // 箭头宽度
        arrowHeight = ViewUtil.dip2px(getContext(), arrowHeightDp);          // 箭头高度
        
        // 左侧按钮
        leftButtonView = new ImageView(getContext());
        leftButtonView.setImageDrawable(leftButtonNormal);
        LayoutParams leftParams = new LayoutParams(buttonWidth, buttonHeight);
        leftParams.leftMargin = buttonLeftMargin;
        leftParams.topMargin = buttonTopMargin;
        leftButtonView.setLayoutParams(leftParams);
        
        // 右侧按钮
        rightButtonView = new ImageView(getContext());
        rightButtonView.setImageDrawable(rightButtonNormal);
        LayoutParams rightParams = new LayoutParams(buttonWidth, buttonHeight);
        // The negative spacing makes the right button overlap the left one: 40 + 61 - 3 = 98.
        rightParams.leftMargin = buttonLeftMargin + buttonWidth + buttonSpacing; // 左边距 + 按钮宽度 + 间距
        rightParams.topMargin = buttonTopMargin;
        rightButtonView.setLayoutParams(rightParams);
        
        // 中间按钮
        middleButtonView = new ImageView(getContext());
        middleButtonView.setImageDrawable(middleButtonNormal);
        LayoutParams middleParams = new LayoutParams(middleButtonWidth, middleButtonHeight);
        // Centres the middle button on the seam between left and right: 40 + 61 + (-3 / 2) - 20 =
        // 80, where integer division turns -3/2 into -1.
        middleParams.leftMargin = buttonLeftMargin + buttonWidth + (buttonSpacing / 2) - (middleButtonWidth / 2);
        // (87 - 60) / 2 = 13 by integer division, so the top margin is 25 + 13 = 38.
        middleParams.topMargin = buttonTopMargin + (buttonHeight - middleButtonHeight) / 2 ; // 垂直居中
        middleButtonView.setLayoutParams(middleParams);
        
        // 下方按钮
        downButtonView = new ImageView(getContext());
        downButtonView.setImageDrawable(downButtonNormal);
        LayoutParams downParams = new LayoutParams(downButtonWidth, downButtonHeight);
        downParams.leftMargin = buttonLeftMargin;
        // Places the down button under the left and right pair, overlapping by the 3dp offset: 25
        // + 87 - 3 = 109.
        downParams.topMargin = buttonTopMargin + buttonHeight + downButtonOffsetY;
        downButtonView.setLayoutParams(downParams);
        
        // 箭头图标
        arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(arrowDrawable);
        LayoutParams arrowParams = new LayoutParams(arrowWidth, arrowHeight);
        arrowParams.leftMargin = 0;
        arrowParams.topMargin = 0;
        arrowView.setLayoutParams(arrowParams);
        
        // 创建中键圆圈视图（用于长按状态）
        middleCircleView = new ImageView(getContext());
        middleCircleView.setImageDrawable(getResources().getDrawable(R.drawable.mouse_middle_circle));
        // MATCH_PARENT with a 6dp margin makes the ring follow this view's size;
        // enterMiddleWheelMode subtracts twice that 6dp when computing the ring radius.
        LayoutParams circleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        circleParams.setMargins(
                ViewUtil.dip2px(getContext(),6),
                ViewUtil.dip2px(getContext(),6),
                ViewUtil.dip2px(getContext(),6),
                ViewUtil.dip2px(getContext(),6)
        );
        middleCircleView.setVisibility(INVISIBLE);
        middleCircleView.setLayoutParams(circleParams);
        
        // 创建中键小球视图（用于显示转向信号）
        middleBallView = new ImageView(getContext());
        middleBallView.setImageDrawable(getResources().getDrawable(R.drawable.mouse_middle_ball));
        // Size only; its position is set each time wheel mode starts and on each wheel move.
        LayoutParams ballParams = new LayoutParams(ViewUtil.dip2px(getContext(),30), ViewUtil.dip2px(getContext(),30)); // 小球自身大小
        middleBallView.setVisibility(INVISIBLE);
        middleBallView.setLayoutParams(ballParams);
        
        // 添加视图
        addView(middleCircleView);
        addView(middleBallView);
        addView(leftButtonView);
        addView(rightButtonView);
        addView(middleButtonView);
        addView(downButtonView);
        addView(arrowView);

        // 触摸监听
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
        
        // 手势检测
        leftGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                leftButtonView.setImageDrawable(leftButtonPressed);
                // 需要返回true，否则不会接收后续事件
                return true;
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onLeftClick();
                return true;  // 确保接收事件流
            }
            
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onLeftDoubleTap();
                return true;
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
                onLeftLongPress();
                leftLongPressed = true;
            }
        });
        
        rightGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                rightButtonView.setImageDrawable(rightButtonPressed);
                // 需要返回true，否则不会接收后续事件
                return true;
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onRightClick();
                return true;  // 确保接收事件流
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
                onRightLongPress();
                rightLongPressed = true;
            }
        });
        
        middleGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Shows the held image at once; UP/CANCEL in handleTouch puts back the normal image
            // whatever happens next.
            @Override
            public boolean onDown(MotionEvent e) {
                middleButtonView.setImageDrawable(middleButtonHeld);
                // 需要返回true，否则不会接收后续事件
                return true;
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onMiddleClick();
                middleButtonView.setImageDrawable(middleButtonNormal);
                return true;  // 确保接收事件流
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
                // Wheel mode hides every button and shows the ring and ball. Only UP or
                // CANCEL in handleTouch leaves it.
                enterMiddleWheelMode();
                middleLongPressed = true;
            }
        });
        
        // The empty onLongPress makes a long press on the down button do nothing beyond the
        // pressed image.
        downGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {}

            @Override
            public boolean onDown(MotionEvent e) {
                downButtonView.setImageDrawable(downButtonPressed);
                return super.onDown(e);
            }
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 单击downButton时恢复为normal图片
                downButtonView.setImageDrawable(downButtonNormal);
                return true;  // 确保返回true
            }
        });
    }

    /**
     * Wheel geometry in this view's local coordinates, captured when wheel mode starts and
     * compared with event.getX()/getY() on MOVE.
     */
    private float wheelCenterX;
    private float wheelCenterY;
    private float wheelRadius;
    /**
     * The centre is half the measured size and the radius is half the width minus twice the 6dp
     * inset. For example, a width of 300px with an 18px inset gives a radius of 150 - 36 = 114.
     * The ball starts horizontally centred on the top of the ring.
     */
    private void enterMiddleWheelMode() {
        middleLongPressed =true;
        middleCircleView.setVisibility(VISIBLE);
        middleBallView.setVisibility(VISIBLE);
        leftButtonView.setVisibility(INVISIBLE);
        rightButtonView.setVisibility(INVISIBLE);
        middleButtonView.setVisibility(INVISIBLE);
        downButtonView.setVisibility(INVISIBLE);
        arrowView.setVisibility(INVISIBLE);
        
        int offset = ViewUtil.dip2px(getContext(),6);
        // 使用View的中心作为圆心
        float bgWidth = getMeasuredWidth();
        float bgHeight = getMeasuredHeight();
        wheelCenterX = bgWidth / 2f;
        wheelCenterY = bgHeight / 2f;
        wheelRadius = getMeasuredWidth() / 2f -offset* 2;
        middleBallView.setX(wheelCenterX - middleBallView.getWidth() / 2f);
        // middleCircleView.getY() is the ring's top after its 6dp margin, so the ball's centre
        // lands half an inset below that edge.
        middleBallView.setY(middleCircleView.getY() - middleBallView.getWidth() / 2f + offset/2f);

    }
    
    /**
     * These wrappers forward to the listener only when one is set, so the detectors can call them
     * before a listener is attached.
     */
    private void onLeftClick() {
        if (listener != null) {
            listener.onLeftClick();
        }
    }
    
    private void onRightClick() {
        if (listener != null) {
            listener.onRightClick();
        }
    }
    
    private void onMiddleClick() {
        if (listener != null) {
            listener.onMiddleClick();
        }
    }
    
    private void onLeftLongPress() {
        if (listener != null) {
            listener.onLeftLongPress();
        }
    }
    
    private void onRightLongPress() {
        if (listener != null) {
            listener.onRightLongPress();
        }
    }
    
    private void onLeftDoubleTap() {
        if (listener != null) {
            listener.onLeftDoubleTap();
        }
    }
    
    private void onLeftDrag(MotionEvent event) {
        if (listener != null) {
            listener.onLeftDrag(event);
        }
    }
    
    private void onRightDrag(MotionEvent event) {
        if (listener != null) {
            listener.onRightDrag(event);
        }
    }
    
    
    private void onLeftRelease() {
        if (listener != null) {
            listener.onLeftRelease();
        }
    }
    
    
    private void onRightRelease() {
        if (listener != null) {
            listener.onRightRelease();
        }
    }

    /**
     * Called by the auto-hide runnable. GONE removes the view from layout, and onHide lets the
     * owner react.
     */
    private void hide() {
        setVisibility(View.GONE);  // 隐藏view
        hidden = true;
        if (listener != null) {
            listener.onHide();
        }
    }

    /**
     * The timer is posted even when auto-hide is off; the runnable's own flag check then keeps the
     * view shown.
     */
    public void show() {
        setVisibility(VISIBLE);   // 显示view
        restartAutoHideTimer();   // 重启自动隐藏计时器
        hidden=false;
    }

    /**
     * 重启自动隐藏计时器
     */
    private void restartAutoHideTimer() {
        // Removing first keeps at most one pending hide, so each touch pushes the deadline a full
        // five seconds forward.
        handler.removeCallbacks(autoHideRunnable);
        handler.postDelayed(autoHideRunnable, 5000); // 5秒后隐藏
    }

    /**
     * Only DOWN, UP and CANCEL reach the gesture detectors. MOVE drives dragging or the wheel directly.
     * Because the detectors never see MOVE, moving the finger does not cancel a pending long
     * press, so a press held long enough becomes a long press even while the view is being
     * dragged.
     */
    private boolean handleTouch(MotionEvent event) {
        // Raw screen coordinates are used for dragging, because local coordinates would shift as
        // the view itself moves under the finger.
        float x = event.getRawX();
        float y = event.getRawY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ends any edge move first, so onMoveEnd arrives before the release and click
                // callbacks below.
                finishMove();
                // 如果处于中键滚轮模式，退出并恢复按钮显示
                if (middleLongPressed) {
                    middleLongPressed = false;
                    middleCircleView.setVisibility(INVISIBLE);
                    middleBallView.setVisibility(INVISIBLE);
                    leftButtonView.setVisibility(View.VISIBLE);
                    rightButtonView.setVisibility(View.VISIBLE);
                    middleButtonView.setVisibility(View.VISIBLE);
                    downButtonView.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.VISIBLE);
                }

                // Release callbacks are sent only for buttons that reached a long press, pairing
                // each onLeftLongPress or onRightLongPress with one release.
                if (leftLongPressed) {
                    onLeftRelease();
                }
                if (rightLongPressed) {
                    onRightRelease();
                }

                // ACTION_UP时恢复所有按钮为normal状态
                leftButtonView.setImageDrawable(leftButtonNormal);
                rightButtonView.setImageDrawable(rightButtonNormal);
                downButtonView.setImageDrawable(downButtonNormal);
                middleButtonView.setImageDrawable(middleButtonNormal);

                // 检查触摸位置，分发到对应的GestureDetector
                if (isInMiddleButton(event)) {
                    middleGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, middleGestureDetector);
                } else if (isInLeftButton(event)) {
                    leftGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, leftGestureDetector);
                } else if (isInRightButton(event)) {
                    rightGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, rightGestureDetector);
                } else if (isInDownButton(event)) {
                    downGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, downGestureDetector);
                } else {
                    cancelDetectorsExcept(event, null);
                }

                // 重置长按标记，进入下一轮手势
                leftLongPressed = false;
                rightLongPressed = false;

                // 恢复自动隐藏功能
                setAutoHideEnabled(true);
                
                // 如果需要，手动重启自动隐藏计时器
                if (getVisibility() == View.VISIBLE) {
                    show(); // show()方法内部会重启自动隐藏计时器
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Closes any edge move left open by a gesture that ended without UP or CANCEL
                // reaching this view.
                finishMove();
                dragOffsetX = x - getX();
                dragOffsetY = y - getY();
                // Local coordinates of the press, used as the dead-zone origin if this press turns
                // into wheel mode.
                midLongPressInitialX = event.getX();
                midLongPressInitialY = event.getY();

                // 禁用自动隐藏功能
                setAutoHideEnabled(false);

                // 检查触摸位置，分发到对应的GestureDetector
                if (isInMiddleButton(event)) {
                    middleGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, middleGestureDetector);
                } else if (isInLeftButton(event)) {
                    leftGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, leftGestureDetector);
                } else if (isInRightButton(event)) {
                    rightGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, rightGestureDetector);
                } else if (isInDownButton(event)) {
                    downGestureDetector.onTouchEvent(event);
                    cancelDetectorsExcept(event, downGestureDetector);
                } else {
                    cancelDetectorsExcept(event, null);
                }

                if (middleLongPressed) {

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算目标位置
                float targetX = x - dragOffsetX;
                float targetY = y - dragOffsetY;

                // 处理中键长按
                if (middleLongPressed) {
                    float touchX = event.getX();
                    float touchY = event.getY();

                    float deltaX = touchX - wheelCenterX;
                    float deltaY = touchY - wheelCenterY;
                    LogUtils.d(TAG, "touchX:" + touchX + " touchY:" +touchY + ",midLongPressInitialX="+midLongPressInitialX+",midLongPressInitialY="+midLongPressInitialY);
                    // Moves within 10px of the press point on both axes are consumed with no
                    // rotation. A press at (100,100) moved to (105,108) is ignored.
                    if (Math.abs(touchX-midLongPressInitialX)<10 && Math.abs(touchY-midLongPressInitialY)<10){
                        return true;
                    }

                    // 计算小球在圆周上的角度
                    double angle = Math.atan2(deltaY, deltaX);

                    // 把小球约束在圆环上
                    float ballX = (float) (wheelCenterX + wheelRadius * Math.cos(angle));
                    float ballY = (float) (wheelCenterY + wheelRadius * Math.sin(angle));

                    // 更新小球位置
                    middleBallView.setX(ballX - middleBallView.getWidth() / 2f);
                    middleBallView.setY(ballY - middleBallView.getHeight() / 2f);

                    // 通知监听器
                    if (listener != null) {
                        float angleDeg = (float) Math.toDegrees(angle);
                        // 转成 0 - 360 度
                        if (angleDeg < 0) angleDeg += 360;

                        // Maps the view's own top-left position, not the finger, and also triggers
                        // onCursorMoved. While that corner is outside dragArea, no rotate event is
                        // sent.
                        PointF mappedPoint = mapToDragArea(getX(), getY());
                        if (mappedPoint != null) {
                            // Type 2 when the finger's vertical distance from the centre exceeds
                            // 1.2 times the radius, otherwise 1. With radius 100, deltaY -130
                            // gives 2 and deltaY -90 gives 1.
                            if (Math.abs(deltaY) > wheelRadius * 1.2) {
                                listener.onWheelRotate(angleDeg, mappedPoint.x, mappedPoint.y, 2);
                            } else {
                                listener.onWheelRotate(angleDeg, mappedPoint.x, mappedPoint.y, 1);
                            }
                        }
                    }
                } else {
                    // 非长按状态，处理正常的拖拽
                    float oldX = getX();
                    float oldY = getY();

                    // dx and dy are the attempted movement from the current position, so they keep
                    // their size even when the clamp below holds the view still.
                    float dx = targetX - oldX;
                    float dy = targetY - oldY;

                    float minX = getEffectiveMinX();
                    float maxX = getEffectiveMaxX();
                    float minY = getEffectiveMinY();
                    float maxY = getEffectiveMaxY();

                    float clampedX = clampValue(targetX, minX, maxX);
                    float clampedY = clampValue(targetY, minY, maxY);

                    // A separate screen-only clamp detects whether the finger is pushing the view
                    // past the parent/max edge, apart from any boundary.
                    float screenClampedX = clampValue(targetX, getMinScreenDragX(), getMaxScreenDragX());
                    float screenClampedY = clampValue(targetY, getMinScreenDragY(), getMaxScreenDragY());

                    // For example, with a screen max of 800 and the view at 800, a target of 830
                    // clamps to 800 and sets hitScreenLimitX, so onHorizontalMove(30, width) is
                    // sent while the view stays put.
                    boolean hitScreenLimitX = Math.abs(screenClampedX - targetX) > 0.5f;
                    boolean hitScreenLimitY = Math.abs(screenClampedY - targetY) > 0.5f;

                    setX(clampedX);
                    setY(clampedY);

                    if (listener != null && Math.abs(dx) > 0.5f && hitScreenLimitX) {
                        listener.onHorizontalMove(dx, getMeasuredWidth());
                    }
                    if (listener != null && Math.abs(dy) > 0.5f && hitScreenLimitY) {
                        listener.onVerticalMove(dy, getMeasuredWidth());
                    }

                    // moveDirty stays set while pushing against the screen edge; the first move
                    // back inside range calls finishMove and sends onMoveEnd once.
                    if (hitScreenLimitX || hitScreenLimitY) {
                        moveDirty = true;
                    } else {
                        finishMove();
                    }

                    // When the clamped position falls outside dragArea, getBoundaryCode picks the
                    // axes to forward: 1 sends vertical, 2 horizontal, 3 both. Axes already sent
                    // by the screen-limit path are skipped. With no dragArea the code is 3, so
                    // every move larger than half a pixel is forwarded on both axes.
                    PointF mappedCurrent = mapToDragArea(clampedX, clampedY);
                    if (mappedCurrent == null) {
                        int boundaryCode = getBoundaryCode(clampedX, clampedY);

                        if (listener != null && (boundaryCode == 1 || boundaryCode == 3) && Math.abs(dy) > 0.5f && !hitScreenLimitY) {
                            listener.onVerticalMove(dy, getMeasuredWidth());
                        }
                        if (listener != null && (boundaryCode == 2 || boundaryCode == 3) && Math.abs(dx) > 0.5f && !hitScreenLimitX) {
                            listener.onHorizontalMove(dx, getMeasuredWidth());
                        }
                    }
                    
                    // 检查最新的触摸位置是否还在按钮上，只对还在按钮上且处于长按状态的按钮触发拖动事件
                    if (isInLeftButton(event) && leftLongPressed) {
                        onLeftDrag(event);
                    } else if (isInRightButton(event) && rightLongPressed) {
                        onRightDrag(event);
                    }
                }
                
                break;
            default:
                // Any other action lands here, including secondary-pointer actions,
                // since getAction() is not masked. It ends an edge move and re-enables auto-hide.
                // Returning false passes the event on to onTouchEvent, which then restarts the
                // hide timer.
                finishMove();
                setAutoHideEnabled(true);
                return false;
        }
        // Consuming DOWN is what makes the later MOVE and UP events arrive here.
        return true;
    }

    /**
     * Translates the point by dragArea's left/top and applies the inverse matrix. It returns 1
     * when x is in range and y is not, 2 when y is in range and x is not, and 3 otherwise,
     * including both in range, no dragArea, or a matrix that cannot be inverted. Example with
     * identity: dragArea (100,100,500,400) and point (300,450) map to (200,350); 200 lies within
     * 0..400 but 350 exceeds the height of 300, so 1.
     */
    public int getBoundaryCode(float x, float y) {
        if (dragArea == null || matrix == null) {
            return 3;
        }

        float originalX = x - dragArea.left;
        float originalY = y - dragArea.top;

        Log.d(TAG,"originalX:" + originalX + ",originalY:" + originalY);
        
        // 使用matrix的逆矩阵进行变换
        float[] points = new float[2];
        points[0] = originalX;
        points[1] = originalY;

        Matrix newMatrix = new Matrix();
        boolean suc = matrix.invert(newMatrix);
        if (suc){
            newMatrix.mapPoints(points);
        }else {
             Log.d(TAG,"matrix,invert失败");
            return 3;
        }
        float transformedX = points[0];
        float transformedY = points[1];
        
        // 检查变换后的X、Y是否在dragArea边界内
        boolean xInBounds = transformedX >= -0.0f && transformedX <= (dragArea.width() + 0.0f);
        boolean yInBounds = transformedY >= -0.0f && transformedY <= (dragArea.height() + 0.0f);

        if (xInBounds && !yInBounds) {
            Log.i(TAG, "getBoundaryCoordinate 1:在X在边界内，Y在边界外");
            return 1;//在X在边界内，Y在边界外

        } else if (!xInBounds && yInBounds) {
            Log.i(TAG, "getBoundaryCoordinate 2：X在边界外，Y在边界内");
            return 2;//X在边界外，Y在边界内

        }else if (xInBounds && yInBounds) {
            // XY都在边界内
            Log.d(TAG,"matrix,invert失败");
        }else {
            Log.d(TAG,"两边都出界，transformedX："+transformedX+",transformedY:"+transformedY+",originalX:"+originalX+",originalY:"+originalY);
            return 3;
        }
        return 3;
    }

    /**
     * The rectangle is stored by reference, unlike setBoundary, which copies it. A null matrix
     * keeps the previous one, so the matrix field never becomes null.
     */
    public void setDragArea(RectF dragArea, Matrix matrix) {
        this.dragArea = dragArea;
        if (matrix != null) {
            this.matrix = matrix;
        }
    }

    /**
     * Copies the rectangle and re-clamps only when a boundary is added or removed, or a side moves
     * by at least half a pixel; repeating the same rectangle does nothing.
     */
    public void setBoundary(RectF rect) {
        boolean needsClamp = false;
        if (rect == null) {
            if (boundary != null) {
                needsClamp = true;
            }
            boundary = null;
        } else {
            if (boundary == null) {
                boundary = new RectF(rect);
                needsClamp = true;
            } else if (!isSameRect(boundary, rect)) {
                boundary.set(rect);
                needsClamp = true;
            }
        }

        if (needsClamp) {
            clampToBoundary();
        }
    }

    /**
     * Sides that differ by less than half a pixel count as equal, matching the 0.5px tolerance
     * used elsewhere in this view.
     */
    private boolean isSameRect(RectF a, RectF b) {
        return Math.abs(a.left - b.left) < 0.5f
                && Math.abs(a.top - b.top) < 0.5f
                && Math.abs(a.right - b.right) < 0.5f
                && Math.abs(a.bottom - b.bottom) < 0.5f;
    }

    public void setDragBoundary(Rect boundaryRect) {
    }

    /**
     * Sends a copy of the event with ACTION_CANCEL so the other detectors drop pending tap or
     * long-press state from an earlier press. A null keep cancels all four. The copy is recycled
     * because MotionEvent.obtain takes it from a pool.
     */
    private void cancelDetectorsExcept(MotionEvent event, GestureDetector keep) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        GestureDetector[] all = {leftGestureDetector, rightGestureDetector, middleGestureDetector, downGestureDetector};
        for (GestureDetector detector : all) {
            if (detector != keep) {
                detector.onTouchEvent(cancel);
            }
        }
        cancel.recycle();
    }

    // 移动结束时回调
    private void finishMove() {
        if (moveDirty) {
            moveDirty = false;
            if (listener != null) {
                listener.onMoveEnd();
            }
        }
    }

    /**
     * 保持Y坐标在dragArea范围内，不超出上下边界
     * 如果超出则重置到dragArea的中心线
     */
    public void keepYInsideArea() {
        if (dragArea == null || matrix == null) {
            return;
        }

        float currentY = getY();
        float currentX = getX();
        
        // 将当前坐标转换到原始坐标系（减去dragArea的偏移）
        float originalX = currentX - dragArea.left;
        float originalY = currentY - dragArea.top;
        
        // 使用逆matrix转换到变换后的坐标系
        float[] points = new float[2];
        points[0] = originalX;
        points[1] = originalY;

        Matrix newMatrix = new Matrix();
        boolean suc = matrix.invert(newMatrix);
        if (suc) {
            newMatrix.mapPoints(points);
        } else {
            return;
        }
        
        float transformedY = points[1];
        
        // 检查变换后的Y坐标是否在dragArea范围内
        boolean yInBounds = transformedY >= 0.0f && transformedY <= dragArea.height();
        
        if (!yInBounds) {
            // Y坐标超出边界，需要重置到中心线
            float centerY = dragArea.centerY();
            setY(centerY);
            Log.d(TAG, "设置鼠标到画布内，设置Y：" + centerY);
        }
    }

    /**
     * 设置最大坐标
     */
    public void setMaxCoordinates(float maxX, float maxY) {
        this.maxX = maxX;
        this.maxY = maxY;
        LogUtils.d(TAG, "设置最大坐标，maxX:" + this.maxX + ",maxY:" + this.maxY);
    }
    
    


    private void setDownPressedImage() {
        downButtonView.setImageDrawable(downButtonPressed);
    }
    
    // 统一的坐标映射方法：将physicalX, physicalY映射到dragArea坐标系
    public PointF mapToDragArea(float x, float y) {
        // 每次映射坐标时都通知一下监听器
        if (listener != null) {
            listener.onCursorMoved();
        }

        if (dragArea == null || matrix == null) {
            return null;
        }
        // 计算相对dragArea的偏移
        float xOffset = x - dragArea.left;
        float yOffset = y - dragArea.top;

        // 使用与getBoundaryCode相同的坐标变换逻辑
        float[] points = new float[2];
        points[0] = xOffset;
        points[1] = yOffset;

        Matrix newMatrix = new Matrix();
        boolean suc = matrix.invert(newMatrix);
        if (suc) {
            newMatrix.mapPoints(points);
        } else {
            return null;
        }
        
        float transformedX = points[0];
        float transformedY = points[1];
        
        boolean xInBounds = transformedX >= -0.0f && transformedX <= (dragArea.width() + 0.0f);
        boolean yInBounds = transformedY >= -0.0f && transformedY <= (dragArea.height() + 0.0f);
        
        if (xInBounds && yInBounds) {
            // 确保数值在有效范围内
            float clampedX = Math.max(0, Math.min(transformedX, dragArea.width()));
            float clampedY = Math.max(0, Math.min(transformedY, dragArea.height()));
            
            // transformedX 和 transformedY 就是在dragArea坐标系中的坐标
            return new PointF(clampedX, clampedY);
        }
        
        return null;
    }


    /**
     * Same screen-space hit test as isInMiddleButton, applied to the left button.
     */
    private boolean isInLeftButton(MotionEvent event) {
        int[] location = new int[2];
        leftButtonView.getLocationOnScreen(location);
        
        int x = location[0];
        int y = location[1];
        int width = leftButtonView.getWidth();
        int height = leftButtonView.getHeight();
        
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        
        return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
    }
    
    /**
     * Same screen-space hit test as isInMiddleButton, applied to the right button.
     */
    private boolean isInRightButton(MotionEvent event) {
        int[] location = new int[2];
        rightButtonView.getLocationOnScreen(location);
        
        int x = location[0];
        int y = location[1];
        int width = rightButtonView.getWidth();
        int height = rightButtonView.getHeight();
        
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        
        return touchX >= x && touchX <= x + width && touchY >= y && touchY <= y + height;
    }
    
    /**
     * Unlike the other hit tests, this one uses local coordinates against the hit rect in this
     * view's space. It truncates them to int, and Rect.contains excludes the right and bottom
     * edges.
     */
    private boolean isInDownButton(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        Rect downButtonRect = new Rect();
        downButtonView.getHitRect(downButtonRect);
        
        return downButtonRect.contains((int)x, (int)y);
    }
}
