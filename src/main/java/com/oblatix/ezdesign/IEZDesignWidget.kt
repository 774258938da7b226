package com.oblatix.ezdesign

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.view.ViewCompat

/**
 * 描述：设计组件的公共接口，组件按需重写
 */
interface IEZDesignWidget {

    /**
     * 初始化控件，默认不做处理
     */
    fun initWidget(context: Context) {
    }

    /**
     * 读取xml属性，默认不做处理
     */
    fun readAttr(context: Context, attrs: AttributeSet) {
    }

    /**
     * view是否为从右到左布局
     */
    fun isRtl(view: View): Boolean {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
    }
}
