package com.oblatix.ezdesign.basic

import android.content.Context
import android.widget.Toast

/**
 * 描述：轻提示
 */
class EDToast {

    companion object {
        /**
         * duration 同 Toast.LENGTH_SHORT / Toast.LENGTH_LONG，默认短时
         */
        fun show(context: Context, message: String, duration: Int = Toast.LENGTH_SHORT) {
            Toast.makeText(context, message, duration).show()
        }
    }
}
