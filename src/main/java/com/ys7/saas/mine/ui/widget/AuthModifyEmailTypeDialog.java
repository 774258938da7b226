package com.ys7.saas.mine.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ys7.saas.mine.R;

/**
 * Asks how the account is verified before its e-mail is changed: the same choice, by a code to the
 * e-mail or to the phone, as before a phone change. A choice closes the dialog and then tells the
 * listener, whose navigation does not close it.
 */
public class AuthModifyEmailTypeDialog extends ChooseAuthTypeDialog {

    private final OnSelectPhotoTypeListener listener;

    public AuthModifyEmailTypeDialog(Context context, OnSelectPhotoTypeListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_auth_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onEmailSelected();
            }
        });
        findViewById(R.id.tv_auth_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onPhoneSelected();
            }
        });
    }
}
