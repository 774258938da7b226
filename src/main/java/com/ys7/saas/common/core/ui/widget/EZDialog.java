/*
 * Builds and shows a two-button alert: the Builder gathers title, message, custom view, cancel
 * behaviour and, per button, text, colour, action key and listener. create hands the builder
 * itself to the dialog, which keeps it and reads its fields in onCreate to fill the layout.
 * Buttons are made in code, each taking an equal share of the button row, with a thin divider
 * between them only when both exist. Setters may be called in any order before create, and for
 * each field the last call wins.
 */
package com.ys7.saas.common.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ys7.saas.common.R;

/**
 * Centred alert dialog built through {@link Builder}: a title, a message, an optional custom view
 * and up to two buttons side by side, negative on the left and positive on the right. A button is
 * shown only when its text is non-empty. Every button closes the dialog after its listener runs.
 */
public class EZDialog extends Dialog {
    /**
     * Leaves the button without a content description; any other key is set as its decimal text,
     * so a key of 12 becomes "12".
     */
    public static final int NO_ACTION_KEY = 0;
    /**
     * Picks the default colour resource for the button, so a literal colour int of 0 can never be
     * applied through the builder.
     */
    public static final int UNSET_TEXT_COLOR = 0;

    /**
     * Held by reference and read in onCreate, so nothing is copied when the dialog is constructed.
     */
    private final Builder mBuilder;

    protected EZDialog(Builder builder) {
        super(builder.mContext, R.style.ysCommonDialog);
        mBuilder = builder;
        // One flag drives both the back key and outside touches; the constructor sets them before
        // the dialog is shown.
        setCancelable(builder.mCancelable);
        setCanceledOnTouchOutside(builder.mCancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the title, message, content_layout, button_layout and
        // button_layout_divider ids looked up below.
        setContentView(R.layout.ys_ez_dialog_layout);
        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        LinearLayout contentLayout = findViewById(R.id.content_layout);
        LinearLayout buttonLayout = findViewById(R.id.button_layout);
        View buttonLayoutDivider = findViewById(R.id.button_layout_divider);

        title.getPaint().setFakeBoldText(true);
        title.setText(mBuilder.mTitle);
        // A null or empty title hides the view, so its space collapses; the message below follows
        // the same rule.
        title.setVisibility(TextUtils.isEmpty(mBuilder.mTitle) ? View.GONE : View.VISIBLE);
        message.setText(mBuilder.mMessage);
        message.setVisibility(TextUtils.isEmpty(mBuilder.mMessage) ? View.GONE : View.VISIBLE);
        // A SpannableString message gets link handling, so its ClickableSpans react to taps.
        if (mBuilder.mMessage instanceof SpannableString) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight keeps a tapped link from showing a coloured background.
            message.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        }

        if (mBuilder.mView != null) {
            // Full width and wrapped height; the view is added inside onCreate, so it appears only
            // once the dialog is created.
            contentLayout.addView(mBuilder.mView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Either result may be null when its text is empty, which the checks below rely on.
        Button negative = createButton(DialogInterface.BUTTON_NEGATIVE, mBuilder.mNegativeText, mBuilder.mNegativeTextColor,
                mBuilder.mNegativeActionKey, mBuilder.mNegativeListener);
        Button positive = createButton(DialogInterface.BUTTON_POSITIVE, mBuilder.mPositiveText, mBuilder.mPositiveTextColor,
                mBuilder.mPositiveActionKey, mBuilder.mPositiveListener);
        // The negative button is added first, so it comes before the positive one in the row.
        if (negative != null) {
            buttonLayout.addView(negative);
        }
        if (negative != null && positive != null) {
            // With only one button there is no inner divider, and that button fills the row alone
            // through its weight.
            buttonLayout.addView(createButtonDivider());
        }
        if (positive != null) {
            buttonLayout.addView(positive);
        }
        // The divider above the button row is hidden only when neither button exists; a dialog
        // with just a positive button still shows it.
        buttonLayoutDivider.setVisibility(negative == null && positive == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Null when the text is empty. A text colour of 0 (UNSET_TEXT_COLOR) takes the theme colour; a
     * non-zero action key becomes the button's content description.
     */
    private Button createButton(final int whichButton, CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Button button = new Button(getContext());
        // Zero width with weight 1 makes two buttons split the row equally after the divider takes
        // its fixed width.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // The default depends on the side: the positive button gets its own colour resource, the
        // negative one the general button colour.
        button.setTextColor(textColor == UNSET_TEXT_COLOR ? getContext().getResources().getColor(whichButton == DialogInterface.BUTTON_POSITIVE
                ? R.color.oblatix_dialog_positive_button_text_color : R.color.oblatix_dialog_button_text_color) : textColor);
        button.setText(text);
        button.setContentDescription(actionKey == NO_ACTION_KEY ? null : Integer.toString(actionKey));
        // getDimensionPixelSize already returns pixels, so the size is set in px to avoid a second
        // scaling.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_text_size));
        button.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.oblatix_dialog_button_minHeight));
        button.setBackgroundResource(R.drawable.oblatix_dialog_normal_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE,
                    // matching the side it was set for.
                    listener.onClick(EZDialog.this, whichButton);
                }
                // Runs after the listener, and also when no listener was given, so every tap
                // closes the dialog.
                dismiss();
            }
        });
        return button;
    }

    private View createButtonDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(getContext().getResources().getColor(R.color.oblatix_dialog_divider_color));
        // Fixed width from the dimension resource and full height of the button row.
        divider.setLayoutParams(new LinearLayout.LayoutParams(getContext().getResources()
                .getDimensionPixelSize(R.dimen.ys_dialog_divider_size), ViewGroup.LayoutParams.MATCH_PARENT));
        return divider;
    }

    /**
     * Collects the dialog's settings; unset text fields stay null, which hides the matching view
     * or button.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * Defaults to cancelable by back key and outside touch unless setCancelable(false) is
         * called.
         */
        private boolean mCancelable = true;
        private CharSequence mPositiveText;
        private int mPositiveTextColor = UNSET_TEXT_COLOR;
        private int mPositiveActionKey = NO_ACTION_KEY;
        private OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private int mNegativeTextColor = UNSET_TEXT_COLOR;
        private int mNegativeActionKey = NO_ACTION_KEY;
        private OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(@StringRes int titleId) {
            // getText keeps any styling in the string resource, unlike getString.
            mTitle = mContext.getText(titleId);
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

        /**
         * A custom view shown below the message.
         */
        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /**
         * Applies to the back key and to touches outside the dialog alike.
         */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Sets every positive-button field at once; the shorter overloads pass UNSET_TEXT_COLOR
         * and NO_ACTION_KEY.
         */
        public Builder setPositiveButton(CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
            mPositiveText = text;
            mPositiveTextColor = textColor;
            mPositiveActionKey = actionKey;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            return setPositiveButton(text, UNSET_TEXT_COLOR, NO_ACTION_KEY, listener);
        }

        public Builder setPositiveButton(@StringRes int textId, final OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        private Builder setNegativeButton(CharSequence text, int textColor, int actionKey, final OnClickListener listener) {
            mNegativeText = text;
            mNegativeTextColor = textColor;
            mNegativeActionKey = actionKey;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Keeps the default colour while giving the negative button an action key for its content
         * description.
         */
        public Builder setNegativeButton(CharSequence text, int actionKey, final OnClickListener listener) {
            return setNegativeButton(text, UNSET_TEXT_COLOR, actionKey, listener);
        }

        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            return setNegativeButton(text, UNSET_TEXT_COLOR, NO_ACTION_KEY, listener);
        }

        public Builder setNegativeButton(@StringRes int textId, final OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        /**
         * Only constructs the dialog; the layout is filled in onCreate.
         */
        public EZDialog create() {
            return new EZDialog(this);
        }

        /**
         * Creates and shows in one step and returns the dialog so the caller can dismiss it later.
         */
        public EZDialog show() {
            EZDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
