/*
 * A bottom-anchored, full-width dialog offering three share targets and a cancel row. A target
 * click calls the matching OnSelectTypeListener method and then dismisses the dialog, while cancel
 * only dismisses. Window placement is set in the constructor, before onCreate inflates the layout
 * and binds clicks, so the dialog has its edge-to-edge bottom shape from the first show.
 */
package com.ys7.saas.hybird.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ys7.saas.hybird.R;

public class ShareChooseDialog extends Dialog {
    /**
     * Set only in the constructor and called without a null check, so a null listener makes any
     * target click throw before dismiss runs; the cancel row never reads it.
     */
    private OnSelectTypeListener selectTypeListener;

    public ShareChooseDialog(@NonNull Context context, OnSelectTypeListener selectTypeListener) {
        super(context, R.style.ysBottomDialog);
        this.selectTypeListener = selectTypeListener;
        getWindow().setGravity(Gravity.BOTTOM);
        // Removing decor padding together with MATCH_PARENT width below lets the content span the
        // full screen width, while WRAP_CONTENT height keeps it as tall as the layout.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_choose_share);
        // Binding has to follow setContentView so the ids listed in @OnClick exist in the inflated
        // view.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.ll_wechat, R.id.ll_wechat_circle, R.id.ll_qq, R.id.tvCancel})
    public void onClick(View view) {
        // For each target the listener runs first and dismiss second, so the callback still sees a
        // showing dialog.
        switch (view.getId()) {
            case R.id.ll_wechat: {
                selectTypeListener.onWechatSelected();
                dismiss();
                break;
            }
            case R.id.ll_wechat_circle: {
                selectTypeListener.onWechatCircleSelected();
                dismiss();
                break;
            }
            case R.id.ll_qq: {
                selectTypeListener.onQqSelected();
                dismiss();
                break;
            }
            case R.id.tvCancel: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Exactly one of these methods runs for each target click; the cancel row calls none of them.
     */
    public interface OnSelectTypeListener {
        void onWechatSelected();

        void onWechatCircleSelected();

        void onQqSelected();
    }

}
