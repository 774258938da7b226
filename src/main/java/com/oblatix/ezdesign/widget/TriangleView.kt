package com.oblatix.ezdesign.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.oblatix.ezdesign.R

/**
 * 气泡的三角，尖角朝上，铺满控件大小；朝下的三角在布局中旋转180度
 */
class TriangleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.style = Paint.Style.FILL
        it.color = ContextCompat.getColor(context, R.color.ed_system_backgrounds_tertiary)
    }
    private val mPath = Path()

    /**
     * 设置三角颜色，传入颜色资源id
     */
    fun setTriangleColor(@ColorRes colorResId: Int) {
        mPaint.color = ContextCompat.getColor(context, colorResId)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPath.reset()
        mPath.moveTo(width / 2f, 0f)
        mPath.lineTo(width.toFloat(), height.toFloat())
        mPath.lineTo(0f, height.toFloat())
        mPath.close()
        canvas.drawPath(mPath, mPaint)
    }
}
