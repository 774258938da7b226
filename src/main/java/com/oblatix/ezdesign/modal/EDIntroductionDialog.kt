/*
 * Shows an introduction dialog built entirely from the EDIntroductionDialogModel passed at
 * construction. The model's dialogStyle goes to the Dialog constructor. In onCreate the layout is
 * inflated, initWidget wires the close icon and rounds the content background, and renderDialog
 * fills the title, body, action button and optional corner picture. The close icon and the action
 * button both report to the model's single clickListener and then dismiss, and they are told apart
 * by view tag.
 */
package com.oblatix.ezdesign.modal

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.oblatix.ezdesign.IEZDesignWidget
import com.oblatix.ezdesign.R
import com.oblatix.ezdesign.basic.EDButton
import com.oblatix.ezdesign.modal.model.EDIntroductionDialogModel

class EDIntroductionDialog(context: Context, private val model: EDIntroductionDialogModel):Dialog(context, model.dialogStyle), IEZDesignWidget {

    /**
     * Radius in whole pixels from the dp_16 dimension, used only for the bottom corners of the
     * content background.
     */
    val cornerRadius: Float = context.resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()

    override fun isRtl(view: View): Boolean {
        return super<IEZDesignWidget>.isRtl(view)
    }
    override fun readAttr(context: Context, attrs: AttributeSet) {
        super<IEZDesignWidget>.readAttr(context, attrs)
    }

    override fun initWidget(context: Context) {
        super<IEZDesignWidget>.initWidget(context)
        // Tagged "close" so the shared clickListener can tell this tap from the action button,
        // whose tag is buttonKey.
        findViewById<AppCompatImageView>(R.id.iv_btn_close)?.setOnClickListener {
            it.tag = "close"
            model.clickListener?.onClick(it)
            dismiss()
        }
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.ed_system_backgrounds_primary))
        // Pairs run top-left, top-right, bottom-right, bottom-left, so the top corners stay square
        // and only the bottom two are rounded.
        gradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius)

        findViewById<LinearLayout>(R.id.ll_dialog_content)?.background = gradientDrawable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialogLayoutId = R.layout.ed_introduction_dialog_layout
        setContentView(dialogLayoutId)
        // Must follow setContentView, because initWidget and renderDialog look up views in the
        // inflated layout, and any view not found is silently skipped through the safe calls.
        initWidget(context)
        renderDialog(model)
    }

    fun renderDialog(model: EDIntroductionDialogModel){
        findViewById<AppCompatTextView>(R.id.tv_title)?.let { tvTitle ->
            tvTitle.text = model.title
            tvTitle.visibility = if (model.title.isBlank()) View.GONE else View.VISIBLE
        }
        findViewById<AppCompatTextView>(R.id.tv_body)?.let { tvBody ->
            val body: CharSequence = if (model.bodySpan.isNotEmpty()) model.bodySpan else model.body
            tvBody.text = body
            tvBody.visibility = if (body.isBlank()) View.GONE else View.VISIBLE
        }
        findViewById<EDButton>(R.id.ed_button)?.let { iButton ->
            iButton.setMButtonText(model.buttonStr)
            // Only IMPORTANT and GHOST set a text color here; other types keep the color the
            // button already has.
            when (model.buttonType) {
                EDButton.ButtonType.IMPORTANT-> iButton.setMButtonTextColorResId(R.color.ed_label_colors_inverse)
                EDButton.ButtonType.GHOST-> iButton.setMButtonTextColorResId(R.color.ed_link_color)
                else -> {}
            }

            iButton.setMButtonType(model.buttonType)
            iButton.setMButtonState(EDButton.ButtonState.NORMAL)
            iButton.visibility = if (model.buttonStr.isNotBlank()) View.VISIBLE else View.GONE
            iButton.tag = model.buttonKey
            iButton.setOnClickListener{
                model.clickListener?.onClick(it)
                dismiss()
            }
        }
        if(model.cornerPic == null){
            findViewById<FrameLayout>(R.id.fl_pic_container)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.fl_pic_container)?.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_pic_container)?.removeAllViews()
            // A View can have only one parent, so a picture still attached elsewhere, such as to
            // an earlier dialog built from the same model, is detached before addView.
            if(model.cornerPic?.parent != null){
                model.cornerPic?.let { pic -> (pic.parent as ViewGroup).removeView(pic) }
            }
            findViewById<FrameLayout>(R.id.fl_pic_container)?.addView(model.cornerPic)
        }
    }

}
