package com.ys7.saas.mine.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ys7.saas.mine.R;

/**
 * Asks how the account is verified before its phone is changed: by a code to the e-mail or to the
 * phone. The listener is told the choice; cancel closes the dialog.
 */
public class ChooseAuthTypeDialog extends Dialog {

    public interface OnSelectPhotoTypeListener {
        void onEmailSelected();

        void onPhoneSelected();
    }

    private final OnSelectPhotoTypeListener listener;

    public ChooseAuthTypeDialog(Context context, OnSelectPhotoTypeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_dialog_choose_auth_type);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tv_auth_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmailSelected();
            }
        });
        findViewById(R.id.tv_auth_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhoneSelected();
            }
        });
        findViewById(R.id.tv_auth_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
