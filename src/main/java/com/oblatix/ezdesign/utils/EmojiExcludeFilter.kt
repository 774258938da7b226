/*
 * Input filter that rejects a whole inserted chunk if any char in it is a surrogate half or an
 * other-symbol, returning an empty replacement, and otherwise returns null to keep the input.
 */
package com.oblatix.ezdesign.utils

import android.text.InputFilter
import android.text.Spanned

class EmojiExcludeFilter : InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return if (source == null) {
            null
        } else {
            for (i in start until end) {
                val type = Character.getType(source[i]).toByte()
                // Surrogates cover every char outside the Basic Multilingual Plane, where most
                // emoji live.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return ""
                }
            }
            null
        }
    }

}
