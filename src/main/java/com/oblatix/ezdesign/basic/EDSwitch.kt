package com.oblatix.ezdesign.basic

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

import com.oblatix.ezdesign.R

/**
 * 描述：开关
 */
class EDSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr)
