/*
 * Mutable settings read by EDIntroductionDialog: dialogStyle at construction, the rest in
 * onCreate. Blank texts hide their views, and buttonKey becomes the button's tag.
 */
package com.oblatix.ezdesign.modal.model

import android.view.View

import androidx.annotation.StyleRes

import com.oblatix.ezdesign.R
import com.oblatix.ezdesign.basic.EDButton

class EDIntroductionDialogModel {
    var title: String = ""
    var body: String = ""
    var bodySpan: CharSequence = ""
    var buttonStr: String = ""
    var buttonKey:String = ""
    var buttonType: EDButton.ButtonType = EDButton.ButtonType.GHOST
    var cornerPic: View? = null
    var clickListener: View.OnClickListener? = null
    @StyleRes
    var dialogStyle: Int = R.style.EDCommonDialog
}
