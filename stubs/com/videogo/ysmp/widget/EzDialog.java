// Stand-in for the hybrid SDK's dialog widget (com.videogo.ysmp.widget): not served from Maven Central; holds only what this app calls.
package com.videogo.ysmp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

/**
 * A message dialog with a positive and a negative button, built on android.app.AlertDialog. A
 * button click calls its listener and then closes the dialog.
 */
public class EzDialog extends AlertDialog {

    private int positiveTextColor;
    private int positiveBackgroundColor;

    protected EzDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive != null) {
            if (positiveTextColor != 0) {
                positive.setTextColor(positiveTextColor);
            }
            if (positiveBackgroundColor != 0) {
                positive.setBackground(new ColorDrawable(positiveBackgroundColor));
            }
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private int positiveTextColor;
        private int positiveBackgroundColor;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * @param textColor       colour of the button text; 0 keeps the default
         * @param backgroundColor colour behind the button; 0 keeps the default
         */
        public Builder setPositiveButton(CharSequence text, int textColor, int backgroundColor,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveTextColor = textColor;
            this.positiveBackgroundColor = backgroundColor;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Makes the dialog, shows it and returns it. */
        public EzDialog show() {
            EzDialog dialog = new EzDialog(context);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
                dialog.positiveTextColor = positiveTextColor;
                dialog.positiveBackgroundColor = positiveBackgroundColor;
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
