package com.ys7.saas.common.core.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.ys7.saas.common.R;
import com.ys7.saas.common.core.util.ToastUtils;

/**
 * Base of the app's fragments. The view is inflated from provideLayoutId; once it is created,
 * initView and initData run in that order. It also holds a waiting dialog and toast helpers.
 */
public abstract class YsBaseFragment extends Fragment {

    private Dialog waitingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(provideLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onDestroyView() {
        dismissWaitingDialog();
        waitingDialog = null;
        super.onDestroyView();
    }

    /**
     * The layout the fragment's view is inflated from.
     */
    protected abstract int provideLayoutId();

    /**
     * Runs once the fragment's view is created.
     */
    protected abstract void initView();

    /**
     * Runs after initView.
     */
    protected abstract void initData();

    public void showToast(String msg) {
        ToastUtils.toast(msg);
    }

    public void showToast(@StringRes int resId) {
        ToastUtils.toast(resId);
    }

    /**
     * Shows the cancelable waiting dialog; a null or empty message shows the spinner alone.
     */
    public void showWaitingDialog(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (waitingDialog == null) {
            waitingDialog = new Dialog(requireActivity());
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.ys_waiting_dialog);
            waitingDialog.setCanceledOnTouchOutside(false);
        }
        TextView messageView = waitingDialog.findViewById(R.id.tv_waiting_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
