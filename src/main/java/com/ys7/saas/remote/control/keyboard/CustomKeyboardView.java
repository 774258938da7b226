/*
 * Draws a two-page on-screen PC keyboard with a modifier bar on top, and turns touches into key
 * events sent through RemoteControlManager using codes from EZSaasHIDKeyCodeMapper. Each draw pass
 * stores every visible key's bounds and the combo-mode switch rectangle, and the touch handler
 * hit-tests against those stored bounds, so taps only resolve after a first draw. applyOrientation
 * runs on attach and on reconfigure; it builds the key arrays, sets row heights and keyboard
 * height, and sets the parent's margins. Horizontal drags and flings move between the letter page
 * and the symbol/function page, and in portrait the height follows the drag and is reported to the
 * height listener. With combo mode on, tapped modifiers stay held on the remote side until tapped
 * again or released.
 */
package com.ys7.saas.remote.control.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.common.core.util.ScreenUtils;
import com.ys7.saas.control.R;
import com.ys7.saas.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CustomKeyboardView extends View {
    private static final String logTag = "CustomKeyboardView";

    /**
     * Shared by every instance and keyed by drawable resource id, so all keyboards reuse one
     * decoded bitmap per resource; only read or written under bitmapLock.
     */
    private static final Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    private static final Object bitmapLock = new Object();

    private int screenWidth;

    /**
     * Pixel sizes are fixed once at construction from the display density; dpToPx rounds each term
     * separately, so the sums below can differ from the dp totals by a pixel.
     */
    private final int bottomPadding = dpToPx(10);
    private final int textSize = spToPx(16);
    private final int keyGap = dpToPx(6);

    private final int portraitModifierHeight = dpToPx(52);
    private final int landscapeModifierHeight = dpToPx(43);
    private final int landscapeRowHeight = dpToPx(31);
    private final int portraitRowHeight = dpToPx(40);

    /**
     * Portrait page 1 has four key rows against page 2's six, so its height is page 2's height
     * minus two rows of row height plus gap: 345dp − 2 × 46dp = 253dp.
     */
    private final int portraitPage1Height = dpToPx(345) - (portraitRowHeight + keyGap) * 2;
    private final int portraitPage2Height = dpToPx(345);
    /**
     * Landscape uses one height for both pages because both landscape layouts have four rows:
     * 280dp − 2 × 37dp = 206dp.
     */
    private final int landscapeHeight = dpToPx(280) - (landscapeRowHeight + keyGap) * 2;

    /**
     * Current row sizes; applyOrientation switches them between portrait and landscape values, and
     * every row position in drawModifierBar and drawKeyPage derives from them.
     */
    private int modifierRowHeight =  portraitModifierHeight;
    private int rowHeight = portraitRowHeight;
    private static final String[] modifierKeyNames = {"Ctrl", "Shift", "Alt", "Win"};
    /**
     * The last row has nine entries but drawKeyPage gives it ten-key widths and widens Space and
     * Enter, so its right edge matches the rows above.
     */
    private static final String[][] page1Rows = {
            {"1","2","3","4","5","6","7","8","9","0"},               // 10 keys
            {"Q","W","E","R","T","Y","U","I","O","P"},               // 10 keys
            {"A","S","D","F","G","H","J","K","L","Backspace"},       // 10 keys
            {"Z","X","C","V","B","N","M","Space","Enter"}            // 9 keys
    };

    private int getPage1RowCount() {
        return page1Rows.length;
    }

    /**
     * A new array is returned on each call, four rows in landscape and six in portrait, and its
     * row count drives switchPage and computeKeyboardHeight. In both layouts ↑ lands in the same
     * column as ↓ on the next row, because drawKeyPage sizes that short row by row 1's key count.
     */
    private String[][] getPage2Keys() {
        if (isLandscape) {
            return new String[][]{{"-_", "=+", "{[", "]}", "\\|", ":;", "\"'", "<,", ">.", "?/"},//10
                    {"F1", "F2", "F3", "F4", "PrtScr", "ScrLK", "Pause", "Esc", "Tab", "~`"},//10
                    {"F5", "F6", "F7", "F8", "Ins", "Home", "PgUp", "Caps", "↑"},
                    {"F9", "F10", "F11", "F12", "Del", "End", "PgDn", "←", "↓", "→"}//10
            };
        } else {
            return new String[][]{{"-_", "=+", "{[", "]}", "\\|", ":;", "\"'", "<,", ">.", "?/"},//10
                    {"Esc", "Tab", "~`", "PrtScr", "ScrLK", "Pause"},//6
                    {"F1", "F2", "F3", "Ins", "Home", "PgUp"},//6
                    {"F4", "F5", "F6", "Del", "End", "PgDn"},//6
                    {"F7", "F8", "F9", "Caps", "↑"},//5
                    {"F10", "F11", "F12", "←", "↓", "→"}//6
            };
        }
    }

    private int getPage2RowCount() {
        return getPage2Keys().length;
    }


    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    /**
     * Starts at the portrait page 1 value; init and applyOrientation overwrite it, and onMeasure
     * reports it whenever no swipe is in progress.
     */
    private int keyboardHeight = dpToPx(345) - (rowHeight + keyGap) * 2;
    /**
     * 0 is the letter page and 1 the symbol/function page; no other value is ever set.
     */
    private int currentPage = 0;
    private boolean isSwiping = false;
    /**
     * Horizontal drag distance in pixels while swiping, clamped so neither end page can be pulled
     * outward; onDraw adds it to the page translation.
     */
    private float swipeOffset = 0;
    private float touchDownX, touchDownY;
    /**
     * Pointer id recorded on ACTION_DOWN; moves are read only from this pointer, and -1 means
     * none.
     */
    private int activePointerId = -1;
    private Key longPressedKey = null;
    /**
     * Key under the finger since ACTION_DOWN; a new down or a second finger clears it.
     */
    private Key touchedKey = null;
    private Runnable longPressTask;

    private boolean isLandscape = false;

    private Bitmap backspaceIcon = null;
    private Bitmap switchOnBitmap;   // 开关打开状态的位图
    private Bitmap switchOffBitmap;  // 开关关闭状态的位图
    private int activeColor;    // 激活/按下状态颜色
    private int inactiveColor;  // 未激活状态颜色
    private RectF modeToggleRect; // 模式切换按钮区域缓存

    /**
     * When on, a tapped modifier is latched and held down on the remote side instead of being
     * pressed and released at once.
     */
    private boolean comboModeOn = false; // 组合键模式（默认关）

    private GestureDetector gestureDetector;

    /**
     * Time of the last lift; onFling ignores flings that end within 500 ms of it.
     */
    private long lastTouchTime = 0;

    private Paint paint;

    private RectF keyRect;

    public CustomKeyboardView(Context context) {
        super(context);
        init();
    }

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Reads the orientation to size rows and height, but leaves isLandscape and the key arrays to
     * applyOrientation, which onAttachedToWindow calls before the first draw.
     */
    private void init() {
        screenWidth = ScreenUtils.getScreenWidth(getContext());
        int ori = getResources().getConfiguration().orientation; // 1-竖屏，2-横屏
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = landscapeRowHeight;
            modifierRowHeight = landscapeModifierHeight;
            keyboardHeight = landscapeHeight;
        } else {
            rowHeight =  portraitRowHeight;
            modifierRowHeight = portraitModifierHeight;
            keyboardHeight = portraitPage1Height;
        }
        // 初始化资源和画笔
        backspaceIcon = getCachedBitmap(R.drawable.ic_backspace);

        // 预加载功能开关资源并缓存
        switchOnBitmap = getCachedBitmap(R.drawable.ys_switch_on_check_report);
        switchOffBitmap = getCachedBitmap(R.drawable.ys_switch_off_check_report);

        // 初始化颜色
        activeColor = getResources().getColor(R.color.brand_color, null);
        inactiveColor = getResources().getColor(R.color.remote_key_background_color, null);
        setBackgroundColor(Color.parseColor("#1A1A1A")); // 深灰背景
        paint = new Paint();
        paint.setAntiAlias(true);
        keyRect = new RectF();
        modeToggleRect = new RectF();
        longPressTask = new Runnable() {
            @Override
            public void run() {
                if (touchedKey != null) {
                    longPressedKey = touchedKey;
                    if (!touchedKey.latched) {
                        longPressedKey.latched = true;
                    }
                }
            }
        };

        // 初始化手势检测器
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                // 防止快速点击键盘时触发手势
                long timeInterval = System.currentTimeMillis() - lastTouchTime;
                if (timeInterval < 500) {
                    LogUtils.log(logTag, "onFling: 快速点击键盘，不处理fling事件,timeInterval:" + timeInterval);
                    return false;
                }
                LogUtils.log(logTag, "onFling: e1=" + e1 + ",e2=" + e2 + ",velocityX=" + velocityX + ",velocityY=" + velocityY);
                if (e1 == null || e2 == null) return false;
                // A qualifying fling needs over 100 px of travel, over 800 px/s horizontal speed
                // and more horizontal than vertical speed; it returns true even when already on
                // the end page, which makes onTouchEvent consume the lift.
                if (Math.abs(e2.getX() - e1.getX()) > 100 && // 滑动距离要大于100
                        Math.abs(velocityX) > 800 && // 且要有一定的速度
                        Math.abs(velocityX) > Math.abs(velocityY)) { // 且水平速度大于垂直速度

                    // Positive velocityX means the finger moved right, which goes back to page 0;
                    // negative goes forward to page 1.
                    if (velocityX > 0 && currentPage > 0) {
                        // 向左滑动
                        LogUtils.log(logTag, "onFling: 向左滑动");
                        switchPage(currentPage - 1, true);
                    } else if (velocityX < 0 && currentPage < 1) {
                        // 向右滑动
                        LogUtils.log(logTag, "onFling: 向右滑动");
                        switchPage(currentPage + 1, true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private int indexOfKey(Key[] row, Key key) {
        for (int i = 0; i < row.length; i++) {
            if (row[i] == key) {
                return i;
            }
        }
        return -1;
    }

    // 按键类
    class Key {
        /**
         * Bounds are rewritten by the draw methods on every frame in page-local coordinates;
         * latched means the key is held down on the remote side, pressed only marks a finger on it
         * for highlighting.
         */
        String label;
        Rect bounds;
        boolean latched;    // 是否持续按住
        boolean pressed;    // 是否即时按下

        Key(String label) {
            this.label = label;
            this.bounds = new Rect();
            this.latched = false;
            this.pressed = false;
        }

        void setBounds(int left, int top, int right, int bottom) {
            bounds.set(left, top, right, bottom);
        }

        boolean containsPoint(float x, float y) {
            // Truncates the touch point to whole pixels; Rect.contains includes the left and top
            // edges and excludes the right and bottom ones.
            return bounds.contains((int)x, (int)y);
        }

        void clearState() {
            latched = false;
            pressed = false;
        }
    }

    // 按键数组
    private Key[] modifierKeys;
    /**
     * Modifier and page 1 keys are created once and reused; page 2 keys are rebuilt on every
     * orientation change.
     */
    private Key[][] page1Keys;
    private Key[][] page2Keys;

    public interface OnHeightChangeListener {
        void onHeightChanged(int newHeight);
    }

    public interface OnSafeAreaChangeListener {
        void onSafeAreaChanged(Rect safeAreaRect);
    }

    private OnHeightChangeListener heightListener;

    public void setOnHeightChangeListener(OnHeightChangeListener listener) {
        this.heightListener = listener;
    }

    private OnSafeAreaChangeListener safeAreaListener;

    public void setOnSafeAreaChangeListener(OnSafeAreaChangeListener listener) {
        this.safeAreaListener = listener;
    }


    /**
     * 根据资源 id 获取 Bitmap。
     * <p>
     * - 第一次调用时从资源加载并缓存；
     * - 后续再次调用直接取缓存，避免重复解码；
     *
     * @param resId 资源 id（R.drawable.xxx）
     * @return 已缓存或刚创建的 Bitmap，若资源不存在可能返回 null
     */
    private Bitmap getCachedBitmap(int resId) {
        // The static map is shared across instances and threads, so lookup and decode happen under
        // one lock. A missing or recycled entry is decoded again and stored; a failed decode
        // stores null, which the next call retries.
        synchronized (bitmapLock) {
            Bitmap b = bitmapCache.get(resId);
            if (b == null || b.isRecycled()) {
                // 这里直接解码资源
                b = BitmapFactory.decodeResource(getResources(), resId);
                bitmapCache.put(resId, b);
            }
            return b;
        }
    }

    /**
     * Public entry for orientation changes: applyOrientation recomputes sizes and keys, then
     * requestLayout makes onMeasure report the new keyboardHeight. The height listener is not
     * called on this path.
     */
    public void reconfigure(int orientation) {

        applyOrientation(orientation);


        requestLayout();    // 重新测量高度
        invalidate();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // applyOrientation runs here because it needs the parent's layout params, present once
        // attached, and because it builds the key arrays that drawing and hit-testing rely on.
        int ori = getResources().getConfiguration().orientation; // 1-竖屏，2-横屏
        // 进入时同步一次
        applyOrientation(ori);
    }

    private void applyOrientation(int ori) {
        // Precondition: the view has a parent whose layout params are
        // ConstraintLayout.LayoutParams, since the cast below requires it.
        boolean newLandscape = (ori == Configuration.ORIENTATION_LANDSCAPE);

            rowHeight = newLandscape ? landscapeRowHeight : portraitRowHeight;
            modifierRowHeight = newLandscape ? landscapeModifierHeight : portraitModifierHeight;

            // In landscape the safe-area insets become left and right margins on the parent so
            // keys stay inside the safe area; portrait sets all margins to zero.
            Rect safeArea = ViewUtil.getSafeAreaInsets(CustomKeyboardView.this);
            LogUtils.log(logTag, "keyboard safeAreaInsets:" + safeArea);
            // 1. 获取父布局
            View parentView = (View) CustomKeyboardView.this.getParent();
            // 2. 修改 layoutParams
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) (parentView.getLayoutParams());
            if (newLandscape) {
                // 横屏：使用带有安全区域的紧凑高度
                keyboardHeight = landscapeHeight;
                layoutParams.setMargins(safeArea.left, 0, safeArea.right, 0);
            } else {
                // 根据当前页选择竖屏默认高度
                keyboardHeight = currentPage == 0 ? portraitPage1Height : portraitPage2Height;
                layoutParams.setMargins(0, 0, 0, 0);
            }
            // 3. 设置新的 layoutParams
            parentView.setLayoutParams(layoutParams);

            // Logs the previous isLandscape value, because it is only updated on the next line.
            Log.d(logTag, "重新创建键盘布局，isLandscape:" + isLandscape + ",KEYBOARD_HEIGHT:" + keyboardHeight);
            isLandscape = newLandscape;
            // buildKeys must follow the isLandscape update, since getPage2Keys picks the page 2
            // layout from it.
            buildKeys();

    }

    /**
     * Existing modifier and page 1 Key objects are kept, so latched modifiers survive a rotation;
     * page 2 is always recreated, dropping any state its keys held.
     */
    private void buildKeys() {
        // 按键
        if (modifierKeys == null) {
            modifierKeys = new Key[modifierKeyNames.length];
            for (int i = 0; i < modifierKeyNames.length; i++) {
                modifierKeys[i] = new Key(modifierKeyNames[i]);
            }
        }

        if (page1Keys == null) {
            page1Keys = new Key[page1Rows.length][];
            for (int i = 0; i < page1Rows.length; i++) {
                page1Keys[i] = new Key[page1Rows[i].length];
                for (int j = 0; j < page1Rows[i].length; j++) {
                    page1Keys[i][j] = new Key(page1Rows[i][j]);
                }
            }
        }

        String[][] page2Rows = getPage2Keys();

        // 无论是否横屏都构建
        page2Keys = new Key[page2Rows.length][];
        for (int i = 0; i < page2Rows.length; i++) {
            page2Keys[i] = new Key[page2Rows[i].length];
            for (int j = 0; j < page2Rows[i].length; j++) {
                page2Keys[i][j] = new Key(page2Rows[i][j]);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();

        // During a portrait swipe the height is interpolated from the drag; a change is reported
        // to the listener and a relayout requested so the view resizes as the finger moves.
        if (isSwiping) {
            int newKeyboardHeight  = computeKeyboardHeight(swipeOffset, width);
            if (newKeyboardHeight != keyboardHeight) {
                keyboardHeight = newKeyboardHeight;
                if (heightListener != null) heightListener.onHeightChanged(keyboardHeight);
                requestLayout();
            }
        }

        // 绘制修饰键栏
        drawModifierBar(canvas, width);

        // 绘制两页按键
        float offset = -currentPage * width + swipeOffset;
        // The letter page is drawn at offset and page2Keys one width to its right; e.g. with
        // currentPage 1, width 1080 and a 200 px rightward drag, offset is −880, so the last 200
        // px of the letter page show at the left and page2Keys starts at x = 200. At rest the
        // current page has translation 0, so its stored bounds match touch coordinates.
        canvas.save();
        canvas.translate(offset, 0);
        drawKeyPage(canvas, page1Keys, width);
        canvas.restore();

        canvas.save();
        canvas.translate(offset + width, 0);
        drawKeyPage(canvas, page2Keys, width);
        canvas.restore();

        drawPageDots(canvas, width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width and ignores the height spec, reporting keyboardHeight or,
        // mid-swipe, the interpolated height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (isSwiping) {
            int newKeyboardHeight  = computeKeyboardHeight(swipeOffset, width);
            setMeasuredDimension(width, newKeyboardHeight);
        }else{
            setMeasuredDimension(width, keyboardHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(logTag, "onSizeChanged");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger aborts any swipe and drops the touched key, sending key-up only if it was latched.
        if (event.getPointerCount() > 1) {
            // 多点触摸时，重置手势状态
            isSwiping = false;
            swipeOffset = 0;
            activePointerId = -1;
            invalidate();
            if (touchedKey != null) {
                if (touchedKey.latched) sendKeyUp(touchedKey.label);
                touchedKey.clearState();
                touchedKey = null;
            }
            return true;
        }

        // When this consumes an event, the switch below does not run for it. A consumed lift
        // still ends the swipe and clears the pressed key.
        if (gestureDetector.onTouchEvent(event)) {
            int consumedAction = event.getActionMasked();
            if (consumedAction == MotionEvent.ACTION_UP || consumedAction == MotionEvent.ACTION_CANCEL) {
                // The lift time is recorded here too so the 500 ms fling guard still sees this
                // lift; a consumed lift sends no key, it only removes the highlight.
                lastTouchTime = System.currentTimeMillis();
                isSwiping = false;
                if (touchedKey != null) {
                    touchedKey.pressed = false;
                }
                invalidate();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every per-gesture field is reset before hit-testing the new touch.
                activePointerId = event.getPointerId(0);
                touchDownX = event.getX();
                touchDownY = event.getY();
                isSwiping = false;
                swipeOffset = 0;
                touchedKey = null;

                // 检查模式切换按钮点击
                if (modeToggleRect.contains(touchDownX, touchDownY)) {
                    comboModeOn = !comboModeOn;
                    // 切换后释放所有修饰键
                    if (!comboModeOn) releaseModifiers();
                    invalidate();
                    return true;
                }
                // 检查按键区域
                Key key = findKeyAt(event.getX(), event.getY());
                if (key != null) {
                    key.pressed = true;
                    touchedKey = key;
                    invalidate();
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                // 只跟踪按下时的手指
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex >= 0 && pointerIndex < event.getPointerCount()) {
                    // 检测滑动手势
                    float dx = event.getX(pointerIndex) - touchDownX;
                    float dy = event.getY(pointerIndex) - touchDownY;

                    // A swipe starts once horizontal travel exceeds both 60 px and the vertical
                    // travel; the touched key is then cancelled, sending key-up only if it was
                    // latched, so a drag never types.
                    if (!isSwiping && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > 60) { // 水平滑动
                        isSwiping = true;
                        if (touchedKey != null) {
                            if (touchedKey.latched) sendKeyUp(touchedKey.label);
                            touchedKey.clearState();
                            invalidate();
                        }
                    }
                    if (isSwiping) {
                        swipeOffset = dx;
                        // 边缘回弹
                        if (currentPage == 0 && dx > 0) swipeOffset = Math.min(dx, 0);
                        else if (currentPage == 1 && dx < 0) swipeOffset = Math.max(dx, 0);
                        // requestLayout is needed because onMeasure derives the height from
                        // swipeOffset while swiping.
                        requestLayout();
                        invalidate();
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stored for the fling guard before the swipe is resolved.
                lastTouchTime = System.currentTimeMillis();
                // 处理滑动结果
                if (isSwiping) {
                    // 滑动超过 1/3 宽度即切换页面
                    float finalDx = event.getX() - touchDownX;
                    // The threshold is a third of the width in integer pixels, e.g. 360 px for
                    // 1080. A shorter drag, or one toward a page that does not exist, snaps back
                    // via switchPage on the same page, which also zeroes swipeOffset and restores
                    // the resting height.
                    if (Math.abs(finalDx) > getWidth()/3) {
                        LogUtils.log(logTag, "finalDx:" + finalDx + ",getWidth() / 3:" + getWidth()/3 + ",");
                        if (finalDx < 0 && currentPage == 0) {
                            LogUtils.log(logTag, "切换到第二页");
                            switchPage(1, true); // 左滑
                        } else if (finalDx > 0 && currentPage == 1) {
                            LogUtils.log(logTag, "切换到第一页");
                            switchPage(0, true); // 右滑
                        } else {
                            switchPage(currentPage, true); // 回弹
                            LogUtils.log(logTag, "回弹到当前页面");
                        }
                    } else {
                        switchPage(currentPage, true); // 回弹
                        LogUtils.log(logTag, "滑动不足，回弹");
                    }
                    isSwiping = false;
                }
                // 处理按键释放
                releaseTouchedKey(event.getX(), event.getY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel; e.g. 6dp at density 2.75 is 16.5, which rounds to 17.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private int spToPx(int sp) {
        // Same rounding with scaledDensity, so text sizes also follow the user's font scale.
        return Math.round(sp * getContext().getResources().getDisplayMetrics().scaledDensity);
    }

    private void drawModifierBar(Canvas canvas, int width) {
        // 背景
        paint.setColor(Color.parseColor("#262626"));
        canvas.drawRect(0, 0, width, keyboardHeight, paint);

        // 计算开关按钮尺寸
        // 根据 comboModeOn 选择预加载的位图（若为 null，使用占位估算）
        Bitmap switchBmp = comboModeOn ? switchOnBitmap : switchOffBitmap;
        // If the switch bitmap is null, 80dp of width is reserved in its place so the rest of the
        // bar keeps its layout.
        int btnWidth = (switchBmp != null) ? switchBmp.getWidth() : dpToPx(80);

        // 调整文字大小（sp 转换）
        paint.setTextSize(spToPx(14));
        String modeText = getContext().getString(R.string.remote_control_combo_key_mode);
        Rect textBounds = new Rect();
        paint.getTextBounds(modeText, 0, modeText.length(), textBounds);
        int spaceWidth = dpToPx(8); // 文字/按钮间距（dp）
        // The label's measured width plus 8dp is reserved between the switch and the first
        // modifier key.
        int textWidth = textBounds.width() + spaceWidth;

        // 计算布局
        int totalAvailable = width - keyGap*3 - btnWidth - textWidth - keyGap*(modifierKeys.length+1);
        int modifierCount = modifierKeys.length;
        int modifierWidth = (totalAvailable) / modifierCount;


        // 绘制模式切换开关（缓存位置供后续点击处理使用）
        int btnLeft = keyGap;
        int btnRight = btnLeft + btnWidth;
        int btnTop = keyGap;
        int btnBottom = modifierRowHeight - keyGap;
        // Cached for the ACTION_DOWN hit test; it spans the reserved switch width and the bar's
        // height inside the top and bottom gaps.
        modeToggleRect.set(btnLeft, btnTop, btnRight, btnBottom);
        if (switchBmp != null) {
            // 使用缓存的 Bitmap 绘制（不再每次重新 decode）
            // 把图标在 btnWidth 内水平居中，垂直按键高度居中
            float drawLeft = btnLeft + (btnWidth - switchBmp.getWidth()) / 2;
            float drawTop = btnTop + (btnBottom - btnTop - switchBmp.getHeight()) / 2;
            canvas.drawBitmap(switchBmp, drawLeft, drawTop, paint);
        }

        //绘制文字
        paint.setColor(Color.WHITE);
        int textX = btnRight + keyGap;
        // Baseline is the vertical centre of the switch area plus half the measured label height.
        int textY = (btnTop + btnBottom) / 2 + textBounds.height()/2;
        canvas.drawText(modeText, textX, textY, paint);

        // 绘制修饰键
        int modifierStartX = textX + textWidth + keyGap;
        for (int i = 0; i < modifierKeys.length; i++) {
            int left = modifierStartX + i*(modifierWidth+keyGap);
            int right = left + modifierWidth;
            int top = keyGap;
            int bottom = modifierRowHeight - keyGap;

            modifierKeys[i].setBounds(left, top, right, bottom);
            keyRect.set(left, top, right, bottom);

            // 状态决定颜色
            if (modifierKeys[i].latched) {
                paint.setColor(activeColor);    // 持续按下
            } else if (modifierKeys[i].pressed) {
                paint.setColor(activeColor);    // 单键按下
            } else {
                paint.setColor(inactiveColor);  // 普通按键
            }
            canvas.drawRoundRect(keyRect, dpToPx(5), dpToPx(5), paint);

            // 绘制文字
            paint.setColor(Color.WHITE);
            String label = modifierKeys[i].label;
            float textWidthMeasure = paint.measureText(label);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the ascent-to-descent box between top and bottom: the baseline ends up at
            // the midpoint plus half of (−ascent − descent).
            float textCenterY = (top + bottom + fontMetrics.descent - fontMetrics.ascent) / 2;
            float textBaseline = textCenterY - fontMetrics.descent;
            canvas.drawText(label, left + (modifierWidth - textWidthMeasure)/2, textBaseline, paint);
        }
    }


    /**
     * Lays out rows below the modifier bar, each rowHeight tall with keyGap between, and stores
     * each key's bounds in page-local coordinates before drawing it.
     */
    private void drawKeyPage(Canvas canvas, Key[][] page, int width) {
        int top = modifierRowHeight;
        paint.setTextSize(textSize);

        for (int row = 0; row < page.length; row++) {
            int keysInRow = page[row].length;
            // Equal widths fill the row with a gap at each end and between keys; e.g. width 1080,
            // 10 keys, 17 px gap gives (1080 − 187) / 10 = 89 px.
            int keyWidth = (width - keyGap*(keysInRow+1)) / keysInRow;
            if (page == page1Keys && row == 3) {
                // 第四行修正（特殊处理 "Z X C V B N M Space Enter"）
                keyWidth = (width - keyGap*11) / 10;
            }
            // 第二页倒数第二行特殊处理（按第二行的列数计算键宽）
            if (page.length > 2 && page == page2Keys && row == page.length - 2) {
                // This puts ↑ in the same column as ↓ in the last row: row 1 has 6 keys in
                // portrait and 10 in landscape.
                keyWidth = (width - keyGap*(page[1].length + 1)) / page[1].length;
            }
            // e.g. in portrait, row 2 starts at 52dp + 2 × 46dp = 144dp.
            int rowTop = top + row*(rowHeight + keyGap);
            int rowBottom = rowTop + rowHeight;

            for (int col = 0; col < keysInRow; col++) {
                int left = keyGap + col*(keyWidth + keyGap);
                int right = left + keyWidth;

                // 特殊按键布局调整
                if (page == page1Keys) {
                    // Space/Enter 宽键处理
                    if ("Space".equals(page[row][col].label)) {
                        // Space spans one and a half keys plus half a gap, (3k + g) / 2; e.g. (3 ×
                        // 89 + 17) / 2 = 142 px.
                        int extraWidth = (keyWidth * 3 + keyGap) / 2;
                        right = left + extraWidth;
                    }
                    if ("Enter".equals(page[row][col].label)) {
                        // 右移适应 Space 键
                        int expandedWidth = (keyWidth * 3 + keyGap) / 2;
                        // Enter starts one gap after Space, which follows seven normal keys, so
                        // the row ends at 10k + 10g, the same right edge as a ten-key row: 17 +
                        // 742 + 142 + 17 + 142 = 1060 px.
                        int prevEndX = keyGap + 7*(keyWidth+keyGap) + expandedWidth + keyGap;
                        left = prevEndX;
                        right = prevEndX + expandedWidth;
                    }
                }

                page[row][col].setBounds(left, rowTop, right, rowBottom);
                keyRect.set(left, rowTop, right, rowBottom);

                // 状态决定颜色
                if (page[row][col].latched) {
                    paint.setColor(activeColor);    // 持续按下
                } else if (page[row][col].pressed) {
                    paint.setColor(activeColor);    // 单键按下
                } else {
                    paint.setColor(inactiveColor);    // 普通键
                }
                canvas.drawRoundRect(keyRect, dpToPx(5), dpToPx(5), paint);

                // 绘制文字/图标
                if ("Backspace".equals(page[row][col].label)) {
                    Bitmap bmp = backspaceIcon;
                    if (bmp != null && !bmp.isRecycled()) {
                        // The icon is centred in the normal key width, which matches Backspace
                        // since it is never widened.
                        float iconLeft = left + (keyWidth - backspaceIcon.getWidth()) / 2;
                        float iconTop = rowTop + (rowHeight - backspaceIcon.getHeight()) / 2;
                        canvas.drawBitmap(backspaceIcon, iconLeft, iconTop, null);
                    }
                } else {
                    paint.setColor(Color.WHITE);
                    String label = page[row][col].label;
                    float textWidthMeasure = paint.measureText(label);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // 真正垂直居中
                    float textCenterY = (rowTop + rowBottom + fontMetrics.descent - fontMetrics.ascent) / 2;
                    float textBaseline = textCenterY - fontMetrics.descent;
                    // Labels centre in the key's actual width, so Space and Enter text sits in the
                    // middle of their widened bounds.
                    canvas.drawText(label, left + ((right - left - textWidthMeasure))/2, textBaseline, paint);
                }
            }
        }
    }

    private void drawPageTabs(Canvas canvas, int width) {
        int tabTop = keyboardHeight - bottomPadding; // 距离底部10dp
        int tabWidth = dpToPx(45);
        int tabHeight = dpToPx(4);
        int tabSpacing = dpToPx(10) + tabWidth; // 两个标识中心点的间距

        // 第一个标识（第一页）
        paint.setColor(currentPage == 0 ? activeColor : Color.LTGRAY);
        int centerX = width / 2;
        int halfSpacing = tabSpacing / 2;
        int firstCenterX = centerX - halfSpacing;
        int halfTabWidth = tabWidth / 2;
        float top = tabHeight / 2 + tabTop;
        float bottom = tabTop + tabHeight;
        RectF rect = new RectF(firstCenterX - halfTabWidth, top, firstCenterX + halfTabWidth, bottom);
        canvas.drawRoundRect(rect, dpToPx(5), dpToPx(5), paint);


        // 第二个标识（第二页）
        paint.setColor(currentPage == 1 ? activeColor : Color.LTGRAY);
        int secondCenterX = centerX + halfSpacing;
        RectF rect2 = new RectF(secondCenterX - halfTabWidth, top, secondCenterX + halfTabWidth, bottom);
        canvas.drawRoundRect(rect2, dpToPx(5), dpToPx(5), paint);
    }

    /**
     * Two dots centred on the view, 18dp apart centre to centre and 8dp across, with their tops
     * bottomPadding above the keyboard bottom; the current page's dot is white. On portrait page 0
     * the last row ends at 230dp and the dots span 243 to 251dp of the 253dp height.
     */
    private void drawPageDots(Canvas canvas, int width) {
        int tabTop = keyboardHeight - bottomPadding; // 距离底部10dp
        int dotSize = dpToPx(8);
        int dotSpacing = dpToPx(10) + dotSize; // 两个圆点中心的间距

        // 第一个标识（第一页）
        paint.setColor(currentPage == 0 ? Color.WHITE : inactiveColor);
        int centerX = width / 2;
        int halfSpacing = dotSpacing / 2;
        int radius = dotSize / 2;
        float centerY = tabTop + radius;
        canvas.drawCircle(centerX - halfSpacing, centerY, radius, paint);


        // 第二个标识（第二页）
        paint.setColor(currentPage == 1 ? Color.WHITE : inactiveColor);
        canvas.drawCircle(centerX + halfSpacing, centerY, radius, paint);
    }

    /**
     * Portrait only: offset / width is 0 on page 0 at rest and −1 on page 1 at rest, so the height
     * moves from h1 toward h2 along the drag; e.g. halfway gives 253 + (345 − 253) × 0.5 = 299dp.
     * Landscape keeps its fixed height because both layouts have four rows.
     */
    private int computeKeyboardHeight(float swipeOffset, int width) {
        // 横屏时直接返回固定高度
        if (isLandscape) {
            return keyboardHeight;
        }

        // 竖屏时按原有逻辑计算
        float offset = -currentPage * width + swipeOffset;
        float progress = offset / width;
        float p = Math.abs(progress);

        int h1 = portraitPage1Height;
        int h2 = portraitPage2Height;

        // 计算行数差异带来的高度调整
        int rowDiff = Math.abs(getPage1RowCount() - getPage2RowCount());
        // With 4 and 6 rows, h1 becomes 345dp − 2 × 46dp, the same 253dp as portraitPage1Height,
        // while h2 stays at 345dp.
        int heightAdjustment = rowDiff * (rowHeight + keyGap);
        if (getPage1RowCount() > getPage2RowCount()) {
            h2 = portraitPage2Height - heightAdjustment;
        } else if (getPage1RowCount() < getPage2RowCount()) {
            h1 = portraitPage2Height - heightAdjustment;
        }

        float targetH;
        if (progress <= 0) {
            targetH = h1 + (h2 - h1) * p;
        } else {
            targetH = h2 + (h1 - h2) * p;
        }
        return (int) targetH;
    }


    private boolean isModifierKey(Key k) {
        // Compares identity with the bar's own Key objects, so a page key with the same label
        // never counts as a modifier.
        if (k == null || modifierKeys == null) return false;
        for (Key mk : modifierKeys) {
            if (mk == k) return true;
        }
        return false;
    }

    private Key findKeyAt(float x, float y) {
        // 检查修饰键
        for (Key key : modifierKeys) {
            if (key.containsPoint(x, y)) return key;
        }

        // 检查字母功能键（当前激活页）
        Key[][] activePage = currentPage == 0 ? page1Keys : page2Keys;
        for (Key[] row : activePage) {
            for (Key key : row) {
                if (key.containsPoint(x, y)) return key;
            }
        }

        return null;
    }

    //  按键被点击，发送按下与抬起
    public void sendKeyPress(String keyName) {
        // A tap: state 1 then state 0 for the same code, sent back to back.
        int keyCode = EZSaasHIDKeyCodeMapper.getKeyCode(keyName);
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 1);
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 0);
        LogUtils.log(logTag,"按键被点击: " + keyName+",keyCode:"+keyCode);
    }

    // 按键被按住，引导持续按下
    public void sendKeyDown(String keyName) {
        // Only the down half; the key stays held on the remote side until sendKeyUp is called for
        // the same label.
        int keyCode = EZSaasHIDKeyCodeMapper.getKeyCode(keyName);
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 1);
        LogUtils.log(logTag,"按键被长按: " + keyName+",keyCode:"+keyCode);
    }

    //  按键被释放，引导持续释放
    public void sendKeyUp(String keyName) {
        int keyCode = EZSaasHIDKeyCodeMapper.getKeyCode(keyName);
        RemoteControlManager.getInstance().sendKeyInput(keyCode, 0);
        LogUtils.log(logTag,"按键取消长按: " + keyName+",keyCode:"+keyCode);
    }

    // 特殊处理修饰键长按/锁定切换时立即发送
    private void releaseTouchedKey(float x, float y) {
        // A latched key is released with key-up and unlatched, so tapping a held modifier lets it
        // go; a pressed modifier in combo mode becomes latched with key-down; any other pressed
        // key sends a full tap. A key already cleared by a swipe or a second finger sends nothing.
        if (touchedKey != null) {
            if (touchedKey.latched) {
                sendKeyUp(touchedKey.label);
                touchedKey.latched = false;
            } else if (touchedKey.pressed) {
                if (isModifierKey(touchedKey) && comboModeOn){
                    //	模式开启时，修饰键释放后也持续按下状态
                    touchedKey.latched = true;
                    sendKeyDown(touchedKey.label);
                } else{
                    //	修饰键/普通键 —— 立即触发并自动释放
                    sendKeyPress(touchedKey.label);
                }
            }
            touchedKey.pressed = false;
            invalidate();
        }
    }


    private void switchPage(int newPage, boolean animate) {
        // In portrait the resting height follows the row counts: page 0 gets 345dp − 2 × 46dp and
        // page 1 the full 345dp; landscape keeps its height. The listener hears of the new height
        // only when animate is true.
        currentPage = newPage;
        swipeOffset = 0;

        // 根据目标页面重新计算并触发高度更新（仅竖屏需要）
        if (!isLandscape) {
            // 获取第二页的按键
            String[][] page2Rows = getPage2Keys();
            // 计算行数差异带来的高度调整值
            int rowDiff = Math.abs(page1Rows.length  - page2Rows.length);
            int heightAdjustment = rowDiff * (rowHeight + keyGap);

            // 预计应取的页面高度
            if (currentPage == 0 && page1Rows.length < page2Rows.length) {
                keyboardHeight = portraitPage2Height - heightAdjustment;
            } else if (currentPage == 1 && page1Rows.length > page2Rows.length) {
                keyboardHeight = portraitPage2Height - heightAdjustment;
            } else {
                keyboardHeight = portraitPage2Height;
            }

            // 通知监听者（如果有），并重新布局
            if (animate && heightListener != null) {
                heightListener.onHeightChanged(keyboardHeight);
            }
            requestLayout();
        }
        invalidate();
    }

    public void releaseModifiers() {
        // Turns combo mode off and sends key-up for each latched modifier before clearing its
        // state, so none of the bar's modifiers stays latched.
        LogUtils.log(logTag,"重置所有修饰键的长按状态");
        comboModeOn = false; // 关闭模式时强制重置
        if (modifierKeys != null) {
            for (Key k : modifierKeys) {
                if (k != null) {
                    if (k.latched) sendKeyUp(k.label);
                    k.clearState();
                }
            }
            invalidate();
        }
    }

    public void resetKeyboard() {
        // Returns to page 0 without notifying the height listener, then releases every modifier
        // and turns combo mode off.
        LogUtils.log(logTag,"重置win键盘");
        switchPage(0,false);
        releaseModifiers();
    }
}
