/*
 * Draws a white rounded card with two soft shadows and a thin inner outline behind the children of
 * a FrameLayout. init sets fixed dp sizes and paints and raises the padding so the shadows have
 * room, and onDraw paints the card into the area inside that padding. Because a ViewGroup draws
 * its children after its own onDraw, the children appear on top of the card.
 */
package com.ys7.saas.common.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 自然阴影卡片容器（无纯黑灰边）：
 * - 双层阴影：ambient + drop
 * - 0.8dp 内描边，保证白底卡片清晰分离
 * - 自动增加内边距，避免阴影被父布局裁掉
 */
public class NaturalShadowFrameLayout extends FrameLayout {

    private final RectF drawRect = new RectF();

    private final Paint ambientShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dropShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float cornerRadius;
    private float shadowInset;
    private float strokeWidth;
    private int minShadowPadding;

    public NaturalShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    public NaturalShadowFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NaturalShadowFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts dp to pixels with the current display density, e.g. 12dp at density 2 gives 24px.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Raises each padding side to at least minShadowPadding without lowering larger values: with
     * 4px left padding and a 20px minimum the left becomes 20px. setPadding is skipped when
     * nothing changes, which avoids a needless relayout. It runs once, from init.
     */
    private void ensureShadowPadding() {
        int left = Math.max(getPaddingLeft(), minShadowPadding);
        int top = Math.max(getPaddingTop(), minShadowPadding);
        int right = Math.max(getPaddingRight(), minShadowPadding);
        int bottom = Math.max(getPaddingBottom(), minShadowPadding);
        if (left != getPaddingLeft()
                || top != getPaddingTop()
                || right != getPaddingRight()
                || bottom != getPaddingBottom()) {
            setPadding(left, top, right, bottom);
        }
    }

    private void init() {
        // ViewGroups skip onDraw by default; this turns it back on so the card is drawn.
        setWillNotDraw(false);
        // Software rendering makes the shadow layers set on the fill paints appear even where
        // hardware acceleration does not draw them for shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // With clipping off, the blurred shadows can extend into the padding and beyond the
        // children's bounds without being cut off.
        setClipToPadding(false);
        setClipChildren(false);

        cornerRadius = dp(12);
        shadowInset = dp(1.5f);
        strokeWidth = dp(0.8f);
        // The 10dp minimum padding matches the 10dp ambient blur radius, so the blur fits inside
        // the padding.
        minShadowPadding = Math.round(dp(10));
        ensureShadowPadding();

        // 环境阴影：低透明度，保证白底卡片不发黑
        ambientShadowPaint.setStyle(Paint.Style.FILL);
        ambientShadowPaint.setColor(0xFFFFFFFF);
        ambientShadowPaint.setShadowLayer(dp(10), 0, 0, 0x1A000000);

        // 投影：向下偏移，同样带透明度，避免纯黑硬边
        dropShadowPaint.setStyle(Paint.Style.FILL);
        dropShadowPaint.setColor(0xFFFFFFFF);
        dropShadowPaint.setShadowLayer(dp(8), 0, dp(2), 0x12000000);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(0x12000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The card rectangle is the padded content area shrunk by a further 1.5dp on every side.
        float left = getPaddingLeft() + shadowInset;
        float top = getPaddingTop() + shadowInset;
        float right = getWidth() - getPaddingRight() - shadowInset;
        float bottom = getHeight() - getPaddingBottom() - shadowInset;
        // When padding and inset leave no positive width or height, nothing is drawn, avoiding a
        // degenerate rectangle.
        if (right <= left || bottom <= top) {
            return;
        }

        drawRect.set(left, top, right, bottom);
        // Both shadow paints are opaque white, so each pass also draws a white card; the plain
        // fill is drawn last to give a clean surface over both shadows.
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, ambientShadowPaint);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, dropShadowPaint);
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fillPaint);

        // 内描边：矩形内缩半个描边宽度，使描边落在卡片内部
        float half = strokeWidth / 2f;
        drawRect.inset(half, half);
        // The corner radius shrinks by the same half width (12dp − 0.4dp = 11.6dp) so the outline
        // follows the card's curve, and is clamped at 0 for radii smaller than that.
        canvas.drawRoundRect(
                drawRect,
                Math.max(0f, cornerRadius - half),
                Math.max(0f, cornerRadius - half),
                strokePaint
        );
    }
}
