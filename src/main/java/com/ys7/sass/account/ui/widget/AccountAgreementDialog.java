/*
 * Builds a dialog that the caller constructs with a listener and then shows. Its text carries
 * clickable links made from the service and login protocol addresses. Only the agree button
 * reaches the listener, and it does so after the dialog has been dismissed.
 */
package com.ys7.sass.account.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.util.PackageConfigUtil;
import com.ys7.saas.common.core.util.PrivateServiceUtil;

/**
 * Asks for consent to the service and login agreements (both linked) before an account job goes
 * on: agreeing closes the dialog and hands over to the listener, disagreeing only closes it.
 */
public class AccountAgreementDialog extends Dialog {

    public interface OnAgreeListener {
        void onAgree();
    }

    /**
     * May be null; agreeing then only closes the dialog.
     */
    private final OnAgreeListener onAgreeListener;

    public AccountAgreementDialog(Context context, OnAgreeListener onAgreeListener) {
        super(context, R.style.ysCommonDialog);
        this.onAgreeListener = onAgreeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_account_agreement);
        // The back key and taps outside cannot close it, so the user has to press one of the two
        // buttons.
        setCancelable(false);
        TextView tvContent = findViewById(R.id.tvAgreementContent);
        tvContent.setText(PrivateServiceUtil.makeSpannableString2(getContext(), false,
                getContext().getString(R.string.account_login_privacy_policy_message1),
                PackageConfigUtil.getServiceProtocol(), PackageConfigUtil.getLoginProtocol()));
        // Without this movement method, the clickable spans in the text would not react to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btnDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so whatever the listener opens is
                // not covered by it.
                dismiss();
                if (onAgreeListener != null) {
                    onAgreeListener.onAgree();
                }
            }
        });
    }
}
