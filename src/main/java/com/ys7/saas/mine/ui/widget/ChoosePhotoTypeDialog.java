package com.ys7.saas.mine.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ys7.sass.main.R;

/**
 * Bottom sheet for a new avatar: take a photo, pick one from the gallery, or cancel. A choice
 * closes the dialog and tells the listener.
 */
public class ChoosePhotoTypeDialog extends Dialog {

    public interface OnSelectPhotoTypeListener {
        void onSelectPhoto();

        void onTakePhoto();
    }

    public ChoosePhotoTypeDialog(Activity activity, final OnSelectPhotoTypeListener listener) {
        super(activity, R.style.ysCommonDialog);
        setContentView(R.layout.mine_dialog_choose_photo_type);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.tvTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onTakePhoto();
            }
        });
        findViewById(R.id.tvSelectPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSelectPhoto();
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
