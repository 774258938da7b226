package com.oblatix.ezdesign.basic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.oblatix.ezdesign.R

/**
 * 描述：按钮，按类型绘制背景
 */
class EDButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    enum class ButtonType {
        // 普通按钮
        NORMAL,
        // 重要按钮，实心
        IMPORTANT,
        // 幽灵按钮，描边
        GHOST
    }

    enum class ButtonState {
        NORMAL
    }

    private var mButtonType: ButtonType = ButtonType.GHOST
    private var mButtonState: ButtonState = ButtonState.NORMAL

    private val mBackground: GradientDrawable =
        GradientDrawable().also {
            it.shape = GradientDrawable.RECTANGLE
            it.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.dp_8).toFloat()
        }

    init {
        gravity = Gravity.CENTER
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_12)
        setPaddingRelative(padding, padding, padding, padding)
        background = mBackground
        refreshBackground()
    }

    fun setMButtonText(text: String) {
        this.text = text
    }

    /**
     * 设置文字颜色，传入颜色资源id
     */
    fun setMButtonTextColorResId(@ColorRes colorResId: Int) {
        setTextColor(ContextCompat.getColor(context, colorResId))
    }

    fun setMButtonType(type: ButtonType) {
        mButtonType = type
        refreshBackground()
    }

    fun setMButtonState(state: ButtonState) {
        mButtonState = state
        isEnabled = mButtonState == ButtonState.NORMAL
    }

    private fun refreshBackground() {
        when (mButtonType) {
            ButtonType.NORMAL -> {
                mBackground.setColor(ContextCompat.getColor(context, R.color.ed_system_backgrounds_tertiary))
                mBackground.setStroke(0, Color.TRANSPARENT)
            }
            ButtonType.IMPORTANT -> {
                mBackground.setColor(ContextCompat.getColor(context, R.color.ed_link_color))
                mBackground.setStroke(0, Color.TRANSPARENT)
            }
            ButtonType.GHOST -> {
                mBackground.setColor(Color.TRANSPARENT)
                mBackground.setStroke(context.resources.getDimensionPixelSize(R.dimen.dp_2),
                    ContextCompat.getColor(context, R.color.ed_link_color))
            }
        }
    }
}
