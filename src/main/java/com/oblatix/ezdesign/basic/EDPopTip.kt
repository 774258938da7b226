/*
 * Shows a bubble-shaped tip in a PopupWindow next to an anchor view. Construction inflates the
 * bubble layout, picks the up or down triangle from pointUp, and initWidget flips the layout when
 * pointing down, then fills in the message or custom view by type. Colors and shadow are applied
 * only at show time: every showAsDropDown overload goes to showWithAnchor, which derives a shadow
 * elevation from the anchor's screen position, runs initBackground, lets the BubbleLayout place
 * the triangle, then shows the popup. dismissByDelay posts a main-thread dismiss that dismiss()
 * cancels.
 */
package com.oblatix.ezdesign.basic

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.oblatix.ezdesign.IEZDesignWidget
import com.oblatix.ezdesign.R
import com.oblatix.ezdesign.utils.EDUtils
import com.oblatix.ezdesign.widget.BubbleLayout
import com.oblatix.ezdesign.widget.TriangleView

/**
 * 描述：气泡提示菜单
 */
class EDPopTip (
        val context: Context,
        val type: PopTipType = PopTipType.NORMAL,
        val message: String = "",
        val customView: View? = null,
        // 气泡显示位置，默认向上
        private val pointUp: Boolean? = true
): PopupWindow(), IEZDesignWidget{
	enum class PopTipType(val type: Int, val text: String) {
		NORMAL(0, "普通气泡"),
		CLOSABLE(1, "带关闭气泡"),
		BLACK(2, "黑色气泡"),
		BLACK_CLOSABLE(3, "黑色带关闭气泡"),
		CUSTOM(4, "自定义气泡"),
		CUSTOM_NO_CLOSE(5, "自定义气泡无关闭")
		;

		companion object {
			/**
			 * Scans the entries in order and falls back to NORMAL for an unknown code, so
			 * getType(4) gives CUSTOM and getType(9) gives NORMAL.
			 */
			fun getType(type: Int): PopTipType {
				values().forEach {
					if (it.type == type) {
						return it
					}
				}
				return NORMAL
			}
		}
	}

	/**
	 * Passes pointUp = true explicitly, so this four-argument form always builds an upward bubble.
	 */
	constructor(context: Context, type: PopTipType, message: String, customView: View?) :
			this(context, type, message, customView, true)

	//气泡显示时长,默认将一直显示
	private var mDelayMillis: Long = 0L
	/**
	 * Set in init from pointUp; initBackground colors and elevates the triangle with this id.
	 */
	private var trangleId: Int = R.id.triangle_view_up
	private val mHandler: Handler = Handler(Looper.getMainLooper())
	/**
	 * The same Runnable instance is posted and removed, so removeCallbacks can cancel a pending
	 * timed dismiss.
	 */
	private val mDismissRunnable = Runnable {
		dismiss()
	}
	private val mPadding = context.resources.getDimensionPixelSize(R.dimen.dp_15)
	private val mPaddingVertical = context.resources.getDimensionPixelSize(R.dimen.dp_12)

	/**
	 * Shared by every show; initBackground sets its color each time before assigning it as the
	 * container background.
	 */
	private val mTipBackground: GradientDrawable =
		GradientDrawable().also {
			it.shape = GradientDrawable.RECTANGLE
			it.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.dp_8).toFloat()
		}

	init {
		val contentView = LayoutInflater.from(context).inflate(R.layout.ed_pop_tip_layout, null)
		setContentView(contentView)
		width = ViewGroup.LayoutParams.WRAP_CONTENT
		height = ViewGroup.LayoutParams.WRAP_CONTENT
		trangleId = if (pointUp == true) R.id.triangle_view_up else R.id.triangle_view_down
		(contentView as BubbleLayout).triangle = contentView.findViewById(trangleId)
		// Runs after setContentView so the findViewById calls in initPopTip can resolve.
		initWidget(context)
	}

	/**
	 * 检查锚点，不允许为空
	 */
	private fun checkAnchor(anchor: View?): Boolean {
		// A null anchor shows a toast and returns false, so the show call does nothing.
		if (anchor == null) {
			EDToast.show(context, "Parent view can not be none")
			return false
		}
		return true
	}

	/**
	 * CUSTOM types keep the tertiary background and the given elevation but leave the text and
	 * triangle colors as the layout defines them; setTriangleColor receives a color resource id,
	 * not a resolved color.
	 */
	private fun initBackground(elevation: Int) {
		var shadowElevation = elevation
		var backgroundColor = ContextCompat.getColor(context, R.color.ed_system_backgrounds_tertiary)
		when (type) {
			PopTipType.NORMAL, PopTipType.CLOSABLE -> {
				contentView.findViewById<TextView>(R.id.tv_tip_message).setTextColor(ContextCompat.getColor(context, R.color.ed_label_colors_primary))
				contentView.findViewById<TriangleView>(trangleId).setTriangleColor(R.color.ed_system_backgrounds_tertiary)
			}
			PopTipType.BLACK, PopTipType.BLACK_CLOSABLE -> {
				// 黑色气泡不显示阴影
				shadowElevation = 0
				backgroundColor = ContextCompat.getColor(context, R.color.ed_toast_color)
				contentView.findViewById<TriangleView>(trangleId).setTriangleColor(R.color.ed_toast_color)
				if (EDUtils.isDarkMode(context.resources.configuration)) {
					contentView.findViewById<TextView>(R.id.tv_tip_message).setTextColor(ContextCompat.getColor(context, R.color.ed_label_colors_primary))
				} else {
					contentView.findViewById<TextView>(R.id.tv_tip_message).setTextColor(ContextCompat.getColor(context, R.color.ed_label_colors_primary_inverse))
				}
			}
			PopTipType.CUSTOM, PopTipType.CUSTOM_NO_CLOSE -> {

			}
		}
		mTipBackground.setColor(backgroundColor)
		contentView.findViewById<TriangleView>(trangleId).apply {
			this.elevation = shadowElevation.toFloat()
		}
		contentView.findViewById<LinearLayout>(R.id.ll_pop_tip_container).apply {
			this.elevation = shadowElevation.toFloat()
			background = mTipBackground
		}
	}

	private fun initPopTip(content: String) {
		// Outside touches are enabled first; closable and custom types turn them off again below.
		setOutsideTouchable(true)
		isTouchable = true
		when (type) {
			PopTipType.NORMAL, PopTipType.BLACK -> {
				contentView.findViewById<TextView>(R.id.tv_tip_message).text = content
				contentView.findViewById<AppCompatImageView>(R.id.iv_btn_tip_close).visibility = View.GONE
				contentView.findViewById<RelativeLayout>(R.id.rl_tip_content)
						.setPaddingRelative(mPadding, mPaddingVertical, mPadding, mPaddingVertical)
			}
			PopTipType.CLOSABLE, PopTipType.BLACK_CLOSABLE -> {
				contentView.findViewById<TextView>(R.id.tv_tip_message).text = content
				contentView.findViewById<AppCompatImageView>(R.id.iv_btn_tip_close).apply {
					visibility = View.VISIBLE
					setOnClickListener {
						dismiss()
					}
					// Only dark mode swaps the close icon; otherwise the layout's own image stays.
					if (EDUtils.isDarkMode(resources.configuration)) {
						setImageResource(R.drawable.ed_icon_bubble_close_dark)
					}
				}
				// The end padding is a third of mPadding, so if dp_15 resolves to 45px the end
				// side gets 15px.
				contentView.findViewById<RelativeLayout>(R.id.rl_tip_content)
						.setPaddingRelative(mPadding, mPaddingVertical, mPadding / 3, mPaddingVertical)
				// 带关闭或自定义气泡禁止点击区域外消失
				isOutsideTouchable = false
			}
			PopTipType.CUSTOM -> {
				if (customView == null) {
					throw IllegalStateException("Custom View Can Not Be Null.")
				}
				customView.also {
					contentView.findViewById<AppCompatImageView>(R.id.iv_btn_tip_close).apply {
						visibility = View.VISIBLE
						setOnClickListener {
							dismiss()
						}
					}
					// Clears rl_tip_content before adding customView, so the message text is not
					// shown; customView must not already have a parent or addView throws.
					contentView.findViewById<RelativeLayout>(R.id.rl_tip_content).removeAllViews()
					contentView.findViewById<RelativeLayout>(R.id.rl_tip_content).addView(it)
				}
				contentView.findViewById<RelativeLayout>(R.id.rl_tip_content)
						.setPaddingRelative(mPadding, mPaddingVertical, mPadding / 3, mPaddingVertical)
				isOutsideTouchable = false
			}
			PopTipType.CUSTOM_NO_CLOSE -> {
				if (customView == null) {
					throw IllegalStateException("Custom View Can Not Be Null.")
				}
				customView.also {
					contentView.findViewById<AppCompatImageView>(R.id.iv_btn_tip_close).visibility = View.GONE
					contentView.findViewById<RelativeLayout>(R.id.rl_tip_content).removeAllViews()
					contentView.findViewById<RelativeLayout>(R.id.rl_tip_content).addView(it)
				}
				contentView.findViewById<RelativeLayout>(R.id.rl_tip_content)
						.setPaddingRelative(mPadding, mPaddingVertical, mPadding / 3, mPaddingVertical)
				isOutsideTouchable = false
			}
		}
	}

	override fun dismiss() {
		// Cancelling first keeps a stale timed dismiss from closing a later show.
		mHandler.removeCallbacks(mDismissRunnable)
		super.dismiss()
	}

	/**
	 * Replaces any pending timed dismiss; zero or a negative value only cancels it, leaving the
	 * tip shown until dismissed.
	 */
	fun dismissByDelay(delayMillis: Long){
		mHandler.removeCallbacks(mDismissRunnable)
		mDelayMillis = delayMillis
		this.apply {
			if (mDelayMillis > 0) {
				mHandler.postDelayed(mDismissRunnable, mDelayMillis)
			}
		}
	}

	/**
	 * 初始化控件
	 */
	override fun initWidget(context: Context) {
		super<IEZDesignWidget>.initWidget(context)
		// Both false and null count as pointing down.
		if (pointUp != true) setDirectionRevert()
		initPopTip(message)
	}

	override fun isRtl(view: View): Boolean {
		return super<IEZDesignWidget>.isRtl(view)
	}

	override fun readAttr(context: Context, attrs: AttributeSet) {
		super<IEZDesignWidget>.readAttr(context, attrs)
	}

	/**
	 * 设置底部按钮
	 */
	fun setBtn(btnText: String, clickListener: View.OnClickListener) {
		contentView.findViewById<TextView>(R.id.bt_more_option).apply {
			// An empty text hides the button, but the text and listener are still set.
			visibility = if (TextUtils.isEmpty(btnText)) View.GONE else View.VISIBLE
			text = btnText
			setOnClickListener(clickListener)
		}
	}

	/**
	 * Swaps the padding views and the visible triangle, then tells the BubbleLayout to draw
	 * pointing down; trangleId was already set to the down triangle in init.
	 */
	fun setDirectionRevert() {
		(contentView as BubbleLayout).let {
			it.findViewById<View>(R.id.top_padding).visibility = View.VISIBLE
			it.findViewById<View>(R.id.bottom_padding).visibility = View.GONE
			it.findViewById<View>(R.id.triangle_view_up).visibility = View.GONE
			it.findViewById<View>(R.id.triangle_view_down).visibility = View.VISIBLE
			it.setPointDown()
		}
	}

	/**
	 * The offset and gravity overloads below ignore those arguments; placement comes from
	 * showWithAnchor.
	 */
	override fun showAsDropDown(anchor: View?) {
		if (!checkAnchor(anchor)) {
			return
		}
		showWithAnchor(anchor!!)
	}

	override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
		if (!checkAnchor(anchor)) {
			return
		}
		showWithAnchor(anchor!!)
	}

	override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
		if (!checkAnchor(anchor)) {
			return
		}
		showWithAnchor(anchor!!)
	}

	/**
	 * showWithAnchor also ends here, so the anchor is checked again before the real show.
	 */
	override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
		if (!checkAnchor(parent)) {
			return
		}
		super.showAtLocation(parent, gravity, x, y)
	}

	fun showWithAnchor(anchor: View) {
		// Worked example, if dp_10 resolves to 30px on a 2000px screen: an anchor at y 500 gives
		// 1500 * 30 / 2000 = 22.5, so elevation 22; an anchor at y 1900 gives 1.5, raised to 8.
		val maxHeight = anchor.resources.displayMetrics.heightPixels * 1.0f
		val location = IntArray(2)
		anchor.getLocationOnScreen(location)
		// 阴影高度按锚点到屏幕底部的距离占屏幕高度的比例计算，最小为 8
		val maxGap = maxHeight - location[1]
		val max = context.resources.getDimensionPixelSize(R.dimen.dp_10)
		var offsetHeight = maxGap * max / maxHeight
		if (offsetHeight < 8f) offsetHeight = 8f
		var virtualLineHeight = offsetHeight.toInt()
		initBackground(virtualLineHeight)
		val rectF = Rect()
		// The visible rect lets the BubbleLayout position the triangle under the visible part of
		// the anchor.
		anchor.getGlobalVisibleRect(rectF)
		val mTipBg = contentView
		if (mTipBg is BubbleLayout) {
			mTipBg.refreshTrianglePosition(rectF, this)
		}
		// With NO_GRAVITY the x and y are taken as the popup's top-left, here the anchor's visible
		// left edge and bottom.
		showAtLocation(anchor, Gravity.NO_GRAVITY, rectF.left, rectF.bottom)
	}

}
