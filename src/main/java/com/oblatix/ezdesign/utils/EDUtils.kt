package com.oblatix.ezdesign.utils

import android.content.res.Configuration

/**
 * 描述：设计组件的工具方法
 */
object EDUtils {

    /**
     * 当前配置是否为深色模式
     */
    fun isDarkMode(configuration: Configuration): Boolean {
        return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }
}
