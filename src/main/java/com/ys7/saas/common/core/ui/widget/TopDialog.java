/*
 * Builds and shows a dialog pinned to the top of its window. The dialog can carry a title,
 * message, sub-message, custom content view and up to three buttons, or a caller-supplied layout
 * instead. Callers fill a Builder, and create passes it to the dialog constructor, which copies
 * the cancel, dismiss and key listeners and the window offset and size at once. Texts, views and
 * buttons are read later, in onCreate. onStart posts an optional auto-dismiss task and onStop
 * removes it, while button clicks, content clicks, the timer and outside dismiss calls all end in
 * dismissSafely.
 */
package com.ys7.saas.common.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.ui.widget.util.ViewUtil;
import com.ys7.saas.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TopDialog extends Dialog {
	/**
	 * Default style value; createButtons stacks the buttons vertically whenever the style has the
	 * bit with value 2 set.
	 */
	public static final int BUTTON_HORIZONTAL = 0x0000;//default
	/**
	 * An action key of 0 leaves the button's content description null.
	 */
	public static final int NO_ACTION_KEY = 0;
	/**
	 * A text color of 0 makes createButton fall back to the color resources instead of using the
	 * value.
	 */
	public static final int UNSET_TEXT_COLOR = 0;
	/**
	 * 窗口显示位置在垂直方向上的偏移量，单位是px。
	 */
	private static final int DEFAULT_TOP_OFFSET_PX = 50;
	/**
	 * The view fields are filled only by findViews, which runs only when the default layout is
	 * used.
	 */
	private TextView mTitle;
	private TextView mMessage;
	private TextView subMessage;
	private LinearLayout mContentLayout;
	private LinearLayout mButtonLayout;
	private View mButtonLayoutDivider;
	private Button positiveButton;
	private int mStyle;
	/**
	 * Null when the dialog was built with the context-and-style constructor; onCreate then finds
	 * the views but fills none of them.
	 */
	private Builder mBuilder;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
	 * timer runs on that thread.
	 */
	private final Handler mAutoDismissHandler = new Handler();
	/**
	 * Kept as one shared instance so removeCallbacks in clearAutoDismiss can find and drop the
	 * exact task that postDelayed queued.
	 */
	private final Runnable mAutoDismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismissSafely();
		}
	};

	/**
	 * Sets top gravity, a 50 px top padding on the decor view that pushes the content down from
	 * the top edge, and a wrap-content window size; the Builder path overrides these values
	 * afterwards.
	 */
	protected TopDialog(Context context, int style) {
		super(context, R.style.ysTopDialog);
		this.mStyle = style;
		if (getWindow() != null) {
			getWindow().setGravity(Gravity.TOP);
			getWindow().getDecorView().setPadding(0, DEFAULT_TOP_OFFSET_PX, 0, 0);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * this(...) applies the defaults first and applyBuilderWindowOptions then overwrites them.
	 * Cancel on touch outside follows the same flag as back-key cancelling.
	 */
	protected TopDialog(Builder builder) {
		this(builder.mContext, builder.mStyle);
		mBuilder = builder;
		setCancelable(builder.mCancelable);
		setCanceledOnTouchOutside(builder.mCancelable);
		setOnCancelListener(builder.mOnCancelListener);
		setOnDismissListener(builder.mOnDismissListener);
		setOnKeyListener(builder.mOnKeyListener);
		applyBuilderWindowOptions();
	}

	/**
	 * 应用 Builder 中配置的顶部偏移量与窗口宽高。
	 */
	private void applyBuilderWindowOptions() {
		if (mBuilder == null || getWindow() == null) {
			return;
		}
		// The sentinel keeps 0 usable as a real offset: an unset value gives 50 px padding, while
		// setTopOffsetPx(0) gives none.
		int topOffsetPx = mBuilder.mTopOffsetPx == Builder.UNSET_TOP_OFFSET_PX ? DEFAULT_TOP_OFFSET_PX : mBuilder.mTopOffsetPx;
		getWindow().getDecorView().setPadding(0, topOffsetPx, 0, 0);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The builder defaults are WRAP_CONTENT, so the window size stays as the base constructor
		// left it unless setWindowWidth or setWindowHeight was called.
		layoutParams.width = mBuilder.mWindowWidth;
		layoutParams.height = mBuilder.mWindowHeight;
		getWindow().setAttributes(layoutParams);
	}

	/**
	 * 为内容区域设置点击监听。
	 *
	 * @param layoutResId 当前弹窗使用的布局资源，用于在自定义布局中兜底寻找容器。
	 */
	private void bindContentClick(int layoutResId) {
		if (mBuilder == null || mBuilder.mOnContentClickListener == null) {
			return;
		}

		View contentView;
		// -1 means no view id was chosen; any other id is looked up in the dialog's own view tree.
		if (mBuilder.mContentClickViewId != -1) {
			//调用方可通过自定义 viewId 指定绑定点击的控件。
			contentView = findViewById(mBuilder.mContentClickViewId);
		} else if (layoutResId == R.layout.top_dialog_layout) {
			//默认弹窗优先使用固定的内容容器。
			contentView = mContentLayout;
		} else {
			//自定义布局若未声明容器 id，则退回到系统默认的根内容视图。
			contentView = findViewById(android.R.id.content);
		}

		// A missing view, such as an id absent from the layout, silently leaves the content
		// unclickable.
		if (contentView == null) {
			return;
		}
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//先把点击继续派发给调用方，再根据需要决定是否真正关闭弹窗。
				mBuilder.mOnContentClickListener.onClick(view);
				// The flag is read from the builder at click time, so changing the builder after
				// create still affects this dialog.
				if (mBuilder.mDismissOnContentClick) {
					dismiss();
				}
			}
		});
	}

	/**
	 * 取消自动关闭回调，避免在实际已隐藏后仍由旧任务触发 dismiss。
	 */
	private void clearAutoDismiss() {
		mAutoDismissHandler.removeCallbacks(mAutoDismissRunnable);
	}

	private Button createButton(final int whichButton, CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
		Button button = new Button(getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		// With textColor 0, the positive button gets its own color resource and neutral and
		// negative share another; any nonzero value, for example an opaque ARGB int, is used as
		// given.
		button.setTextColor(textColor == UNSET_TEXT_COLOR ? getContext().getResources().getColor(whichButton == DialogInterface.BUTTON_POSITIVE ? R.color
				.oblatix_dialog_positive_button_text_color
				: R.color
				.oblatix_dialog_button_text_color) : textColor);
		button.setText(text);
		// For example, action key 7 becomes the content description "7".
		button.setContentDescription(actionKey == NO_ACTION_KEY ? null : Integer.toString(actionKey));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_text_size));
		button.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_minHeight));
		int paddingLeftRight = getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_padding_left_right);
		int paddingTopBottom = getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_padding_top_bottom);
		button.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		// The caller's listener runs first and the dialog is then always dismissed, so a button
		// listener cannot keep the dialog open.
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(TopDialog.this, whichButton);
				}
				dismiss();
			}
		});
		return button;
	}

	private View createButtonDivider(boolean horizontal) {
		View divider = new View(getContext());
		divider.setBackgroundColor(getContext().getResources().getColor(R.color.oblatix_dialog_divider_color));
		// A horizontal divider spans the full width and is 0.5 dp tall; a vertical one is 0.5 dp
		// wide and spans the full height.
		divider.setLayoutParams(new ViewGroup.LayoutParams(horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewUtil
				.dp2px(getContext(), 0.5f), horizontal ? ViewUtil.dp2px(getContext(), 0.5f) : ViewGroup.LayoutParams.MATCH_PARENT));
		return divider;
	}

	/**
	 * Builds the buttons from the builder slots, ordered as negative, neutral, positive, then lays
	 * them out vertically or side by side. Empty or null texts produce no button.
	 */
	private void createButtons() {
		List<Button> buttons = new ArrayList<>(3);

		// Slot 0 is BUTTON_NEUTRAL (-3) plus 3, matching the index rule used by Builder.setButton.
		if (!TextUtils.isEmpty(mBuilder.mButtonTexts[0])) {
			buttons.add(createButton(DialogInterface.BUTTON_NEUTRAL, mBuilder.mButtonTexts[DialogInterface.BUTTON_NEUTRAL + 3], mBuilder.mButtonTextColors[DialogInterface.BUTTON_NEUTRAL + 3],
					mBuilder.mButtonActionKeys[DialogInterface.BUTTON_NEUTRAL + 3], mBuilder.mButtonOnClickListeners[DialogInterface.BUTTON_NEUTRAL + 3]));
		}

		if (!TextUtils.isEmpty(mBuilder.mButtonTexts[1])) {
			// Inserting at index 0 places negative ahead of neutral in the list.
			buttons.add(0, createButton(DialogInterface.BUTTON_NEGATIVE, mBuilder.mButtonTexts[DialogInterface.BUTTON_NEGATIVE + 3], mBuilder.mButtonTextColors[DialogInterface.BUTTON_NEGATIVE + 3],
					mBuilder.mButtonActionKeys[DialogInterface.BUTTON_NEGATIVE + 3], mBuilder.mButtonOnClickListeners[DialogInterface.BUTTON_NEGATIVE + 3]));
		}

		if (!TextUtils.isEmpty(mBuilder.mButtonTexts[2])) {
			// The positive button is also kept in a field so getPositiveButton can return it after
			// onCreate.
			positiveButton = createButton(DialogInterface.BUTTON_POSITIVE, mBuilder.mButtonTexts[DialogInterface.BUTTON_POSITIVE + 3], mBuilder.mButtonTextColors[DialogInterface.BUTTON_POSITIVE + 3],
					mBuilder.mButtonActionKeys[DialogInterface
					.BUTTON_POSITIVE + 3], mBuilder.mButtonOnClickListeners[DialogInterface.BUTTON_POSITIVE + 3]);
			buttons.add(positiveButton);
		}

		if (buttons.size() > 0) {
			mButtonLayoutDivider.setVisibility(View.VISIBLE);
			// Side by side is chosen only for exactly two buttons with the vertical style bit
			// clear; one or three buttons are always stacked.
			if ((mStyle & 2) != 0 || buttons.size() != 2) {
				//use vertical buttons
				mButtonLayout.setOrientation(LinearLayout.VERTICAL);
				// The list is walked backwards, so with all three buttons the order from top is
				// positive, divider, neutral, divider, negative. The last one added, list index 0,
				// gets the bottom-button background; a single button takes that background with no
				// divider.
				for (int i = buttons.size() - 1; i > -1; i--) {
					if (i < buttons.size() - 1) {
						mButtonLayout.addView(createButtonDivider(true));
					}
					Button button = buttons.get(i);
					button.setBackgroundResource(i == 0 ? R.drawable.oblatix_dialog_bottom_button : R.drawable.oblatix_dialog_normal_button);
					mButtonLayout.addView(button);
				}
			} else {
				//use horizontal buttons
				mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
				// The first list entry goes on the left: negative plus positive puts negative
				// left, and neutral plus positive puts neutral left.
				Button leftButton = buttons.get(0);
				leftButton.setBackgroundResource(R.drawable.oblatix_dialog_left_button);
				mButtonLayout.addView(leftButton);

				mButtonLayout.addView(createButtonDivider(false));

				Button rightButton = buttons.get(1);
				rightButton.setBackgroundResource(R.drawable.oblatix_dialog_right_button);
				mButtonLayout.addView(rightButton);
			}
		} else {
			// With no buttons, the divider line above the button row is hidden as well.
			mButtonLayoutDivider.setVisibility(View.GONE);
		}
	}

	private void createCustomView() {
		View customView;
		// The setView overloads clear each other, but if both fields were ever set, the View
		// instance wins over the layout id.
		if (mBuilder.mView != null) {
			customView = mBuilder.mView;
		} else if (mBuilder.mViewLayoutResId != 0) {
			// Inflating against mContentLayout with attach false gives the view that parent's
			// layout params without adding it; it is added below.
			customView = LayoutInflater.from(getContext()).inflate(mBuilder.mViewLayoutResId, mContentLayout, false);
		} else {
			customView = null;
		}

		if (customView != null) {
			// Depends on createTitleMessage having run first, because the title's visibility
			// decides whether the padding is dropped.
			if(mTitle.getVisibility() == View.GONE) {
				//标题不展示时，去掉内容区域的内边距
				mContentLayout.setPadding(0,0,0,0);
			}
			mContentLayout.addView(customView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}
	}

	private void createTitleMessage() {
		if (!TextUtils.isEmpty(mBuilder.mTitle)) {
			mTitle.setText(mBuilder.mTitle);
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setText("");
			// With no title, the title stays INVISIBLE and keeps its space when a message exists;
			// it is GONE only when both are empty.
			mTitle.setVisibility(TextUtils.isEmpty(mBuilder.mMessage) ? View.GONE : View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(mBuilder.mMessage)) {
			mMessage.setText(mBuilder.mMessage);
			// -1 is the builder's unset value and centers the message; any other value is passed
			// to setGravity as given.
			if (mBuilder.mMessageGravity == -1) {
				mMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			} else {
				mMessage.setGravity(mBuilder.mMessageGravity);
			}
			// Only SpannableString messages get LinkMovementMethod, which makes clickable spans
			// respond; the transparent highlight hides the tint on pressed links.
			if (mBuilder.mMessage instanceof SpannableString) {
				mMessage.setMovementMethod(LinkMovementMethod.getInstance());
				mMessage.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
			}
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mBuilder.mSubMessage)) {
			subMessage.setText(mBuilder.mSubMessage);
			subMessage.setVisibility(View.VISIBLE);
		} else {
			subMessage.setText("");
			subMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * 安全地关闭弹窗，并捕获关闭时可能抛出的异常。
	 */
	private void dismissSafely() {
		// The timer is cleared first so that a pending task cannot fire after a manual dismiss,
		// even when the dialog is already hidden.
		clearAutoDismiss();
		// Skips super.dismiss when the dialog is not showing, so repeated dismiss calls or a late
		// timer do nothing.
		if (!isShowing()) {
			return;
		}

		try {
			super.dismiss();
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException from super.dismiss is logged at debug level and not
			// rethrown.
			LogUtils.d(String.valueOf(ex));
		}
	}

	/**
	 * Looks up the fixed ids of the default layout; the casts assume that layout's view types.
	 */
	private void findViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mMessage = (TextView) findViewById(R.id.message);
		subMessage = (TextView) findViewById(R.id.subMessage);
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
		mButtonLayoutDivider = findViewById(R.id.button_layout_divider);
		// The title text is drawn fake-bold through its Paint instead of using a bold typeface.
		mTitle.getPaint().setFakeBoldText(true);
	}

	/**
	 * The order matters: createCustomView reads the title visibility that createTitleMessage sets,
	 * and createButtons runs last.
	 */
	private void initViews() {
		createTitleMessage();
		createCustomView();
		createButtons();
	}

	/**
	 * 安排自动关闭任务，仅在 Builder 设置了有效时长时生效。
	 */
	private void scheduleAutoDismiss() {
		// A value of 0, the default or a clamped negative, disables auto-dismiss.
		if (mBuilder == null || mBuilder.mAutoDismissMillis <= 0) {
			return;
		}
		// Removing any earlier task first keeps repeated onStart calls from stacking several
		// timers.
		clearAutoDismiss();
		mAutoDismissHandler.postDelayed(mAutoDismissRunnable, mBuilder.mAutoDismissMillis);
	}

	/**
	 * Builds a dialog with only a title and message and no buttons, shows it and returns it.
	 */
	public static TopDialog show(Context context, String title, String msg) {
		TopDialog dialog = new TopDialog.Builder(context).setTitle(title).setMessage(msg).create();
		dialog.show();
		return dialog;
	}

	@Override
	public void dismiss() {
		dismissSafely();
	}

	/**
	 * Null before onCreate, when no positive text was set, or when a custom layout is used.
	 */
	public Button getPositiveButton() {
		return positiveButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the layout, fills it, then binds the content click for both kinds of layout.
		int layoutResId = R.layout.top_dialog_layout;
		// The builder's default id is the default layout itself, so only setDialogLayout with
		// another nonzero id switches layouts; setDialogLayout(0) falls back to the default.
		if (mBuilder != null && mBuilder.mDialogLayoutResId != 0) {
			//调用方显式传入了自定义布局后，直接按自定义布局渲染。
			layoutResId = mBuilder.mDialogLayoutResId;
		}
		setContentView(layoutResId);
		// For a custom layout, findViews is skipped, so the view fields stay null and the custom
		// layout's views are not filled; the optional callback receives the root content view
		// instead.
		if (layoutResId == R.layout.top_dialog_layout) {
			//默认布局继续沿用 findViews + initViews 的固定渲染流程。
			findViews();
			if (mBuilder != null) {
				initViews();
			}
		} else if (mBuilder != null && mBuilder.mOnDialogViewCreatedListener != null) {
			//自定义布局场景下，把根内容视图回调给外部，由上层自己完成控件查找与赋值。
			mBuilder.mOnDialogViewCreatedListener.onDialogViewCreated(this, findViewById(android.R.id.content));
		}
		// Runs after the layout is set, because bindContentClick looks views up in it.
		bindContentClick(layoutResId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Scheduled on each start, so the countdown restarts each time the dialog is shown again.
		scheduleAutoDismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping drops the pending task, so a hidden dialog is never dismissed by an old timer.
		clearAutoDismiss();
	}

	/**
	 * Replaces the shown message after onCreate with the default layout, which is when mMessage is
	 * set. Unlike the builder path, it does not change gravity or link handling.
	 */
	public void setMessage(CharSequence msg) {
		if (!TextUtils.isEmpty(msg)) {
			mMessage.setText(msg);
			mMessage.setVisibility(View.VISIBLE);
		} else {
			mMessage.setText("");
			mMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the settings read by the dialog constructor and onCreate. The dialog keeps a
	 * reference to the builder, so later changes to it can still reach fields read at click or
	 * start time.
	 */
	public static class Builder {
		/**
		 * Integer.MIN_VALUE marks the offset as unset, so every other int, 0 included, is applied
		 * as the top padding.
		 */
		private static final int UNSET_TOP_OFFSET_PX = Integer.MIN_VALUE;
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private CharSequence mSubMessage;
		/**
		 * -1 means unset and centers the message.
		 */
		private int mMessageGravity = -1;
		private View mView;
		private int mViewLayoutResId;
		private boolean mCancelable = true;
		private DialogInterface.OnCancelListener mOnCancelListener;
		private DialogInterface.OnDismissListener mOnDismissListener;
		private int mStyle;
		private CharSequence[] mItems;
		private ListAdapter mListAdapter;
		private OnClickListener mListOnClickListeners;
		private boolean mIsMultiChoice;
		private boolean mIsSingleChoice;
		private int[] mCheckedItems;
		private DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener;
		private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
		/**
		 * Starts at the default layout id, so onCreate takes the default path unless
		 * setDialogLayout is called.
		 */
		private int mDialogLayoutResId = R.layout.top_dialog_layout;
		private DialogInterface.OnKeyListener mOnKeyListener;
		/**
		 * The four button arrays share slots indexed by whichButton plus 3: neutral 0, negative 1,
		 * positive 2.
		 */
		private final int[] mButtonActionKeys;
		private final int[] mButtonTextColors;
		private final CharSequence[] mButtonTexts;
		private final OnClickListener[] mButtonOnClickListeners;
		private View.OnClickListener mOnContentClickListener;
		private boolean mDismissOnContentClick = true;
		/**
		 * The timer length in milliseconds; 0 disables auto-dismiss.
		 */
		private long mAutoDismissMillis;
		/**
		 * -1 means no explicit click target; bindContentClick then picks a container by layout.
		 */
		private int mContentClickViewId = -1;
		private OnDialogViewCreatedListener mOnDialogViewCreatedListener;
		/**
		 * Stays at the sentinel until setTopOffsetPx is called.
		 */
		private int mTopOffsetPx = UNSET_TOP_OFFSET_PX;
		private int mWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int mWindowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

		public Builder(Context context) {
			this(context, BUTTON_HORIZONTAL);
		}

		public Builder(Context context, int style) {
			mContext = context;
			mStyle = style;
			mButtonActionKeys = new int[3];
			mButtonTextColors = new int[3];
			mButtonTexts = new CharSequence[3];
			mButtonOnClickListeners = new OnClickListener[3];
		}

		private Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
			mItems = null;
			mListAdapter = adapter;
			mListOnClickListeners = listener;
			return this;
		}

		private Builder setItems(@ArrayRes int itemsId, OnClickListener listener) {
			mItems = mContext.getResources().getTextArray(itemsId);
			mListAdapter = null;
			mListOnClickListeners = listener;
			return this;
		}

		private Builder setItems(CharSequence[] items, OnClickListener listener) {
			mItems = items;
			mListAdapter = null;
			mListOnClickListeners = listener;
			return this;
		}

		private Builder setMultiChoiceItems(@ArrayRes int itemsId, int[] checkedItems, OnMultiChoiceClickListener listener) {
			mItems = mContext.getResources().getTextArray(itemsId);
			mListAdapter = null;
			mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			mOnMultiChoiceClickListener = listener;
			return this;
		}

		private Builder setMultiChoiceItems(CharSequence[] items, int[] checkedItems, OnMultiChoiceClickListener listener) {
			mItems = items;
			mListAdapter = null;
			mCheckedItems = checkedItems;
			mIsMultiChoice = true;
			mOnMultiChoiceClickListener = listener;
			return this;
		}

		@SuppressWarnings("unused")
		private Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
			mOnItemSelectedListener = listener;
			return this;
		}

		private Builder setSingleChoiceItems(@ArrayRes int itemsId, int checkedItem, OnClickListener listener) {
			mItems = mContext.getResources().getTextArray(itemsId);
			mListAdapter = null;
			mCheckedItems = new int[]{checkedItem};
			mIsSingleChoice = true;
			mListOnClickListeners = listener;
			return this;
		}

		private Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
			mItems = items;
			mListAdapter = null;
			mCheckedItems = new int[]{checkedItem};
			mIsSingleChoice = true;
			mListOnClickListeners = listener;
			return this;
		}

		@SuppressWarnings("unused")
		private Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
			mItems = null;
			mListAdapter = adapter;
			mCheckedItems = new int[]{checkedItem};
			mIsSingleChoice = true;
			mListOnClickListeners = listener;
			return this;
		}

		public TopDialog create() {
			return new TopDialog(this);
		}

		public Builder setAutoDismissMillis(long autoDismissMillis) {
			// Negative values clamp to 0, so -500 turns auto-dismiss off.
			mAutoDismissMillis = Math.max(autoDismissMillis, 0L);
			return this;
		}

		/**
		 * whichButton must be DialogInterface.BUTTON_NEUTRAL (-3), BUTTON_NEGATIVE (-2) or
		 * BUTTON_POSITIVE (-1); any other value indexes outside the three-slot arrays and throws
		 * ArrayIndexOutOfBoundsException. A second call for the same button overwrites the slot.
		 */
		public Builder setButton(int whichButton, @StringRes int textId, int textColor, int actionKey, final OnClickListener listener) {
			mButtonActionKeys[whichButton + 3] = actionKey;
			// The string resource is resolved right away through the builder's context, not when
			// the dialog is created.
			mButtonTexts[whichButton + 3] = mContext.getText(textId);
			mButtonTextColors[whichButton + 3] = textColor;
			mButtonOnClickListeners[whichButton + 3] = listener;
			return this;
		}

		public Builder setButton(int whichButton, CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
			mButtonActionKeys[whichButton + 3] = actionKey;
			mButtonTexts[whichButton + 3] = text;
			mButtonTextColors[whichButton + 3] = textColor;
			mButtonOnClickListeners[whichButton + 3] = listener;
			return this;
		}

		/**
		 * Leaves the text color unset so createButton picks the color resource.
		 */
		public Builder setButton(int whichButton, @StringRes int textId, int actionKey, final OnClickListener listener) {
			return setButton(whichButton, textId, UNSET_TEXT_COLOR, actionKey, listener);
		}

		public Builder setButton(int whichButton, CharSequence text, int actionKey, final OnClickListener listener) {
			return setButton(whichButton, text, UNSET_TEXT_COLOR, actionKey, listener);
		}

		/**
		 * Leaves both the color and the action key unset.
		 */
		public Builder setButton(int whichButton, @StringRes int textId, final OnClickListener listener) {
			return setButton(whichButton, textId, UNSET_TEXT_COLOR, NO_ACTION_KEY, listener);
		}

		public Builder setButton(int whichButton, CharSequence text, final OnClickListener listener) {
			return setButton(whichButton, text, UNSET_TEXT_COLOR, NO_ACTION_KEY, listener);
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * 指定内容点击绑定落在哪个节点上；不传时会沿用默认的内容区域绑定规则。
		 */
		public Builder setContentClickViewId(int contentClickViewId) {
			mContentClickViewId = contentClickViewId;
			return this;
		}

		/**
		 * 使用外部传入的弹窗布局资源，框架会将根布局 inflate 出来，控件取值由调用方自行完成。
		 */
		public Builder setDialogLayout(@LayoutRes int layoutResId) {
			mDialogLayoutResId = layoutResId;
			return this;
		}

		/**
		 * 点击内容区域后是否同步关闭弹窗，默认仍为点击即关闭。
		 */
		public Builder setDismissOnContentClick(boolean dismissOnContentClick) {
			mDismissOnContentClick = dismissOnContentClick;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(@StringRes int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		public Builder setMessageGravity(int gravity) {
			mMessageGravity = gravity;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, text, textColor, actionKey, listener);
		}

		public Builder setNegativeButton(@StringRes int textId, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, textId, textColor, actionKey, listener);
		}

		public Builder setNegativeButton(CharSequence text, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, text, actionKey, listener);
		}

		public Builder setNegativeButton(@StringRes int textId, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, textId, actionKey, listener);
		}

		public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
		}

		public Builder setNegativeButton(@StringRes int textId, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEGATIVE, textId, listener);
		}

		public Builder setNeutralButton(CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, text, textColor, actionKey, listener);
		}

		public Builder setNeutralButton(@StringRes int textId, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, textId, textColor, actionKey, listener);
		}

		public Builder setNeutralButton(CharSequence text, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, text, actionKey, listener);
		}

		public Builder setNeutralButton(@StringRes int textId, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, textId, actionKey, listener);
		}

		public Builder setNeutralButton(CharSequence text, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
		}

		public Builder setNeutralButton(@StringRes int textId, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_NEUTRAL, textId, listener);
		}

		public Builder setPositiveButton(CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, text, textColor, actionKey, listener);
		}

		public Builder setPositiveButton(@StringRes int textId, int textColor, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, textId, textColor, actionKey, listener);
		}

		public Builder setPositiveButton(CharSequence text, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, text, actionKey, listener);
		}

		public Builder setPositiveButton(@StringRes int textId, int actionKey, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, textId, actionKey, listener);
		}

		public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
		}

		public Builder setPositiveButton(@StringRes int textId, final OnClickListener listener) {
			return setButton(DialogInterface.BUTTON_POSITIVE, textId, listener);
		}

		public Builder setSubMessage(CharSequence subMessage) {
			mSubMessage = subMessage;
			return this;
		}

		public Builder setSubMessage(@StringRes int subMessageId) {
			mSubMessage = mContext.getText(subMessageId);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setTitle(@StringRes int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		/**
		 * 设置窗口在垂直方向上的顶部偏移量，单位是px。
		 *
		 * @param topOffsetPx 顶部偏移量。
		 */
		public Builder setTopOffsetPx(int topOffsetPx) {
			mTopOffsetPx = topOffsetPx;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			mViewLayoutResId = 0;
			return this;
		}

		public Builder setView(int viewLayoutResId) {
			mView = null;
			mViewLayoutResId = viewLayoutResId;
			return this;
		}

		/**
		 * 设置窗口宽度，例如传入 {@link ViewGroup.LayoutParams#WRAP_CONTENT}。
		 */
		public Builder setWindowWidth(int windowWidth) {
			mWindowWidth = windowWidth;
			return this;
		}

		/**
		 * 设置窗口高度，例如传入 {@link ViewGroup.LayoutParams#WRAP_CONTENT}。
		 */
		public Builder setWindowHeight(int windowHeight) {
			mWindowHeight = windowHeight;
			return this;
		}

		/**
		 * 监听弹窗的取消事件。
		 */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		/**
		 * 弹窗关闭时监听每一次 dismiss 事件。
		 */
		public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
			mOnDismissListener = onDismissListener;
			return this;
		}

		/**
		 * 监听弹窗显示期间的按键事件。
		 */
		public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
			mOnKeyListener = onKeyListener;
			return this;
		}

		/**
		 * Null leaves the content unclickable, because bindContentClick returns early.
		 */
		public Builder setOnContentClickListener(@Nullable View.OnClickListener onContentClickListener) {
			mOnContentClickListener = onContentClickListener;
			return this;
		}

		/**
		 * 外置布局创建完成后回调根内容视图，调用方可在回调里手动查找控件并补充业务逻辑。
		 */
		public Builder setOnDialogViewCreatedListener(@Nullable OnDialogViewCreatedListener onDialogViewCreatedListener) {
			mOnDialogViewCreatedListener = onDialogViewCreatedListener;
			return this;
		}

		/**
		 * Creates a new dialog and shows it at once; each call builds a separate dialog from the
		 * same settings.
		 */
		public TopDialog show() {
			TopDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

	/**
	 * 外置布局创建完成后的回调。
	 */
	public interface OnDialogViewCreatedListener {
		/**
		 * Called from onCreate only for a non-default layout, with the view found by
		 * android.R.id.content, before the content click is bound.
		 */
		void onDialogViewCreated(TopDialog dialog, View contentView);
	}
}
