/*
 * A full-width dialog anchored to the bottom of the screen that lets the user choose one of two
 * protection strategies, stored through SensitiveAppManager as 0 or 1. onCreate inflates the
 * layout and registers this dialog as click listener on four views. onClick packs each click into
 * a join point and hands it to SingleClickAspect, which runs onClickBody through the closure
 * class. show syncs both rows with the saved strategy. Clicking a row switches the selection, and
 * confirm saves it, notifies the listener and closes the dialog.
 */
package com.ys7.sass.main.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ys7.saas.common.core.aop.SingleClickAspect;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.sass.main.R;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ProtectionStrategySelectDialog extends Dialog implements View.OnClickListener {

    /**
     * Set once by the static initializer and shared by every instance when building onClick join
     * points.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    private Activity activity;
    private OnStrategySelectedListener listener;

    private View dialogBgView;
    private View unlinkBgView;
    private CheckBox dialogCheckBox;
    private CheckBox unlinkCheckBox;
    private TextView confirmText;
    private ImageView closeButton;

    static {
        initJoinPoints();
    }

    /**
     * The listener is called without a null check when confirm is clicked, so passing null makes
     * confirm fail.
     */
    public ProtectionStrategySelectDialog(@NonNull Activity activity, OnStrategySelectedListener listener) {
        super(activity, R.style.ysBottomDialog);
        this.activity = activity;
        this.listener = listener;

        // Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog span
        // the full screen width at the bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    // Join point describing onClick, used by the single-click aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ProtectionStrategySelectDialog.java", ProtectionStrategySelectDialog.class);
        // Describes a public onClick taking one View named v and returning void, which is the
        // signature the aspect sees for each click.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ys7.sass.main.ui.widget.ProtectionStrategySelectDialog",
                        "android.view.View", "v", "", "void"), 67);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Clicks are routed through SingleClickAspect, which runs onClickBody
    @Override
    public void onClick(View v) {
        try {
            // This dialog is both this and target, and v is the argument. The args array must keep
            // the order dialog, view, join point, because the closure reads it by those indexes.
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, point};
            aspect.singleClickHook(new ProtectionStrategySelectDialog$AjcClosure1(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow always throws, so throwables from the aspect pass through unchanged even
            // though onClick declares none.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_protection_strategy_select);

        closeButton = findViewById(R.id.iv_close);
        dialogBgView = findViewById(R.id.bg_strategy_dialog);
        unlinkBgView = findViewById(R.id.bg_strategy_unlink);
        dialogCheckBox = findViewById(R.id.cb_strategy_dialog);
        unlinkCheckBox = findViewById(R.id.cb_strategy_unlink);
        confirmText = findViewById(R.id.tv_confirm);

        confirmText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        dialogBgView.setOnClickListener(this);
        unlinkBgView.setOnClickListener(this);
    }

    @Override
    public void show() {
        // super.show() runs first because Dialog.show creates the dialog on first use, which calls
        // onCreate; the view fields that updateStrategyView uses are null before that.
        super.show();
        int currentStrategy = SensitiveAppManager.getProtectionStrategyType();
        // Any other stored value leaves both rows unselected. Confirming right away would then
        // save 1, because the first row is not selected.
        if (currentStrategy == 0) {
            updateStrategyView(true);
        } else if (currentStrategy == 1) {
            updateStrategyView(false);
        }
    }

    static final void onClickBody(ProtectionStrategySelectDialog dialog, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.iv_close: {
                dialog.dismiss();
                break;
            }
            case R.id.tv_confirm: {
                // Only the first row's selected state is read: if it is selected the result is 0,
                // otherwise 1.
                int currentStrategy = dialog.dialogBgView.isSelected() ? 0 : 1;
                SensitiveAppManager.setProtectionStrategyType(currentStrategy);
                dialog.listener.onStrategySelected(currentStrategy);
                dialog.dismiss();
                break;
            }
            case R.id.bg_strategy_dialog: {
                dialog.updateStrategyView(true);
                break;
            }
            case R.id.bg_strategy_unlink: {
                dialog.updateStrategyView(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keeps the two rows mutually exclusive. true selects and checks the first row and clears the
     * second; false does the reverse.
     */
    private void updateStrategyView(boolean isSelectDialog) {
        dialogBgView.setSelected(isSelectDialog);
        dialogCheckBox.setChecked(isSelectDialog);
        unlinkBgView.setSelected(!isSelectDialog);
        unlinkCheckBox.setChecked(!isSelectDialog);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface OnStrategySelectedListener {
        void onStrategySelected(int strategy);
    }
}
