/*
 * Shows a fixed-size, non-cancelable centered dialog with a device image, a title, a subtitle and
 * two buttons whose clicks are forwarded to an OnButtonClickListener. Callers store the content
 * with showInfo, then call showDialog, which first shows the dialog (running onCreate to inflate
 * the layout and bind views) and only then fills the views. Image, title and subtitle are kept in
 * fields, so the same values are reapplied on each showDialog call until showInfo replaces them.
 */
package com.ys7.saas.common.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ys7.saas.common.R;

public class HighRiskDeviceDialog extends Dialog {

    private ImageView mImgDevice;
    private TextView mTvTitle;
    private TextView mTvSub;
    private TextView mTvCancel;
    private TextView mTvCommit;

    private String deviceUrl;
    private String title;
    private String sub;

    private OnButtonClickListener mListener;

    public HighRiskDeviceDialog(Context context) {
        super(context, R.style.ysCommonDialog);

        // getWindow() is usable here because the Dialog constructor has already created the
        // window; centering, zero decor padding and WRAP_CONTENT size let the layout alone decide
        // the dialog's size.
        getWindow().setGravity(Gravity.CENTER);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Back presses and outside touches do not close the dialog, and the click handlers below
        // do not dismiss it either, so closing is left to the listener.
        setCancelable(false);
    }

    private void findViews() {
        mImgDevice = (ImageView) findViewById(R.id.img_device);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSub = (TextView) findViewById(R.id.tv_sub);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
    }

    private void initListener() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional; with none set, both buttons do nothing.
                if (null != mListener) {
                    mListener.onNegativeClick();
                }
            }
        });
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onPositiveClick();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_high_risk_device);
        findViews();
        initListener();
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    /**
     * 显示弹窗并填充数据
     */
    public void showDialog() {
        // show() must come first: on the first show it runs onCreate, which assigns the view
        // fields used below, so filling the views before this would dereference null views.
        this.show();
        // An empty URL uses the empty-state drawable directly; otherwise Glide loads the URL and
        // shows that same drawable while loading and on failure.
        if (TextUtils.isEmpty(deviceUrl)) {
            mImgDevice.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ys_high_rish_empty));
        } else {
            RequestOptions options = RequestOptions.errorOf(R.drawable.ys_high_rish_empty)
                    .placeholder(R.drawable.ys_high_rish_empty);
            Glide.with(getContext()).load(deviceUrl).apply(options).into(mImgDevice);
        }
        // Empty or null text is written as an explicit empty string, so a previous call's value
        // never remains visible.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setText("");
        } else {
            mTvTitle.setText(title);
        }
        if (TextUtils.isEmpty(sub)) {
            mTvSub.setText("");
        } else {
            mTvSub.setText(sub);
        }
    }

    /**
     * 设置要显示的数据
     */
    public void showInfo(String deviceUrl, String title, String sub) {
        // Only stores the values; nothing is shown until showDialog runs.
        this.deviceUrl = deviceUrl;
        this.title = title;
        this.sub = sub;
    }

    /**
     * 监听事件
     */
    public interface OnButtonClickListener {
        void onNegativeClick();
        void onPositiveClick();
    }
}
