package com.ys7.saas.common.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens. onCreate sets the layout from provideLayoutId (none when it is 0),
 * registers on EventBus when registerEventBus says so, then runs initView and initData in that
 * order. It also holds the waiting dialog and the toast and arrow helpers shared by the screens.
 */
public abstract class YsBaseActivity extends AppCompatActivity {

    private Dialog waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = provideLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (registerEventBus()) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        dismissWaitingDialog();
        if (registerEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The layout set in onCreate; 0 sets none.
     */
    protected abstract int provideLayoutId();

    /**
     * Runs in onCreate after the layout is set.
     */
    protected abstract void initView();

    /**
     * Runs in onCreate after initView.
     */
    protected abstract void initData();

    /**
     * Whether this screen is registered on the default EventBus from onCreate to onDestroy. A
     * screen returning true needs at least one @Subscribe method.
     */
    protected boolean registerEventBus() {
        return false;
    }

    public Activity getThisActivity() {
        return this;
    }

    public void showToast(String msg) {
        ToastUtils.toast(msg);
    }

    public void showToast(@StringRes int resId) {
        ToastUtils.toast(resId);
    }

    public void showWaitingDialog() {
        showWaitingDialog(null);
    }

    /**
     * Shows the cancelable waiting dialog; a null or empty message shows the spinner alone.
     */
    public void showWaitingDialog(String message) {
        showWaitingDialog(message, true);
    }

    /**
     * Shows the waiting dialog with the message, replacing the message of one already shown.
     */
    public void showWaitingDialog(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (waitingDialog == null) {
            waitingDialog = new Dialog(this);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.ys_waiting_dialog);
        }
        TextView messageView = waitingDialog.findViewById(R.id.tv_waiting_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        waitingDialog.setCancelable(cancelable);
        waitingDialog.setCanceledOnTouchOutside(false);
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Sets the forward arrow icon: pointing right, or left in a right-to-left layout.
     */
    public void arrowLeftRight(YsTextView textView) {
        textView.setText(isRtl() ? R.string.ys_icon_back : R.string.ys_icon_forward);
    }

    /**
     * Sets the back arrow icon: pointing left, or right in a right-to-left layout.
     */
    public void arrowBackLeftRight(YsTextView textView) {
        textView.setText(isRtl() ? R.string.ys_icon_forward : R.string.ys_icon_back);
    }

    private boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
