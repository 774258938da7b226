/*
 * Lays out a tip bubble hosted in a PopupWindow. After each layout pass, it moves that window next
 * to an anchor rectangle and shifts the triangle view so it keeps pointing at the anchor. Callers
 * set triangle, call refreshTrianglePosition, and optionally setPointDown before layout; until the
 * anchor and window are stored, the refresh methods return early. The bubble is centered on the
 * anchor, kept mPadding from both screen edges, and shows itself one message-loop pass later.
 */
package com.oblatix.ezdesign.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.oblatix.ezdesign.R

class BubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var triangle: View? = null
    private var mBubblePop: PopupWindow? = null

    private var pointUp = true
    private var mAnchorRect: Rect? = null
    /**
     * Minimum gap in pixels kept between the bubble and either screen edge.
     */
    private var mPadding = 0

    init {
        mPadding = context.resources.getDimensionPixelSize(R.dimen.dp_2)
        setWillNotDraw(false)
    }

    private fun refreshArrowPosition() {
        if (mBubblePop == null) {
            return
        }
        if (mAnchorRect == null) {
            return
        }
        val triangle = triangle!!
        triangle.visibility = View.VISIBLE

        val anchorWidth = if (mAnchorRect == null) 0 else mAnchorRect!!.width()
        val screenWidth = resources.displayMetrics.widthPixels
        // Left edge that centers the bubble on the anchor; for example, anchor left 100, width 50
        // and bubble width 200 give 100 - 75 = 25.
        val x =  if (anchorWidth >= width) {
            (if (mAnchorRect == null) 0 else mAnchorRect!!.left) + (anchorWidth - width) / 2
        } else {
            (if (mAnchorRect == null) 0 else mAnchorRect!!.left) - (width - anchorWidth) / 2
        }
        var posx = x // 气泡的x坐标
        // Left clamp: anchor left 0, width 40, bubble width 200 and mPadding 4 give x = -80, so
        // the bubble moves to 4. The triangle then shifts by -84, from the bubble center at 104
        // back to the anchor center at 20.
        if (x < mPadding) {
            // 偏移了，要把中间的tip恢复
            triangle.layout(
                triangle.left + x - mPadding,
                triangle.top,
                triangle.right + x - mPadding,
                triangle.bottom
            )
            posx = mPadding
        } else if (x + width >= screenWidth - mPadding){
            val diff = (if (mAnchorRect == null) 0 else mAnchorRect!!.left) + anchorWidth / 2 -
                    (screenWidth - mPadding - width / 2 )
            posx = screenWidth - mPadding - width

            triangle.layout(
                triangle.left + Math.abs(diff),
                triangle.top,
                triangle.right + Math.abs(diff),
                triangle.bottom
            )
        }

        val y = if (mAnchorRect == null) 0 else mAnchorRect!!.top
        // When pointing up the bubble sits below the anchor; otherwise the bubble's bottom lands
        // 15 density-scaled pixels below the anchor top, overlapping it.
        val posy = if (pointUp) {
            if (mAnchorRect == null) 0 else mAnchorRect!!.bottom
        } else {
            (y - measuredHeight + 15 * resources.displayMetrics.density).toInt()
        }

        mBubblePop?.update(
            posx, posy, width, height, true
        )
        // Posted so the bubble appears only after the window has been moved.
        post { visibility = VISIBLE }
    }

    /**
     * Same arithmetic as refreshArrowPosition in left-based screen coordinates, except that the
     * float y is converted only at update.
     */
    private fun refreshArrowPositionRTL() {
        if (mBubblePop == null) {
            return
        }
        if (mAnchorRect == null) {
            return
        }
        val triangle = triangle!!
        triangle.visibility = View.VISIBLE

        val anchorWidth = if (mAnchorRect == null) 0 else mAnchorRect!!.width()
        val screenWidth = resources.displayMetrics.widthPixels
        val x =  if (anchorWidth >= width) {
            (if (mAnchorRect == null) 0 else mAnchorRect!!.left) + (anchorWidth - width) / 2
        } else {
            (if (mAnchorRect == null) 0 else mAnchorRect!!.left) - (width - anchorWidth) / 2
        }
        var posx = x // 气泡的x坐标
        if (x < mPadding) {
            // 偏移了，要把中间的tip恢复
            triangle.layout(
                triangle.left + x - mPadding,
                triangle.top,
                triangle.right + x - mPadding,
                triangle.bottom
            )
            posx = mPadding
        } else if (x + width >= screenWidth - mPadding){
            val diff = (if (mAnchorRect == null) 0 else mAnchorRect!!.left) + anchorWidth / 2 -
                    (screenWidth - mPadding - width / 2)
            posx = screenWidth - mPadding - width

            triangle.layout(
                triangle.left + Math.abs(diff),
                triangle.top,
                triangle.right + Math.abs(diff),
                triangle.bottom
            )
        }

        val y = if (mAnchorRect == null) 0 else mAnchorRect!!.top
        val posy = if (pointUp) {
            if (mAnchorRect == null) 0 else mAnchorRect!!.bottom
        } else {
            y - measuredHeight + resources.displayMetrics.density * 15
        }

        mBubblePop?.update(
            posx, posy.toInt(), width, height, true
        )
        post { visibility = VISIBLE }
    }

    private fun resetCloseIcon() {
        val ivBtnTipClose = findViewById<ImageView>(R.id.iv_btn_tip_close)
        // When the close icon shows beside a single-line message, it is centered vertically and
        // padded by half of dp_16 above and below and by dp_16 at the end.
        if (ivBtnTipClose.visibility == VISIBLE) {
            val tvTipMessage = findViewById<TextView>(R.id.tv_tip_message)
            if (tvTipMessage != null && tvTipMessage.lineCount == 1) {
                val layoutParams = ivBtnTipClose.layoutParams as LayoutParams
                layoutParams.gravity = Gravity.CENTER_VERTICAL
                val size = context.resources.getDimensionPixelSize(R.dimen.dp_16)
                val padding = size / 2
                ivBtnTipClose.setPaddingRelative(0, padding, size, padding)
            }
        }
    }

    /**
     * Only stores the anchor and the window; nothing moves until the next onLayout.
     */
    fun refreshTrianglePosition(anchorRect: Rect, bubblePop: PopupWindow) {
        mBubblePop = bubblePop
        mAnchorRect = anchorRect
    }

    fun setPointDown() {
        pointUp = false
    }

    /**
     * Refreshing after super.onLayout uses the final width. It also lets triangle.layout start
     * from the position just assigned, so shifts do not pile up across passes. resetCloseIcon
     * comes last because it reads the message's lineCount.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            refreshArrowPositionRTL()
        } else {
            refreshArrowPosition()
        }
        resetCloseIcon()
    }


}
