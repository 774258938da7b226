/*
 * Binds NoAuthDeviceSmsActivity's fields to views found in its layout and routes clicks on the
 * get-code text, the complete button and the back view to onViewClicked; unbind clears the fields
 * and listeners again. Every lookup is required, so construction fails if any of these views is
 * missing from the searched hierarchy.
 */
package com.ys7.sass.account.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.ui.widget.YsTextView;

public class NoAuthDeviceSmsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private NoAuthDeviceSmsActivity target;

  /**
   * Views holding click listeners are kept so unbind can detach those listeners.
   */
  private View tvGetCodeView;

  private View btnComepleteView;

  private View ysBackView;

  @UiThread
  public NoAuthDeviceSmsActivity_ViewBinding(NoAuthDeviceSmsActivity target) {
    // Searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoAuthDeviceSmsActivity_ViewBinding(final NoAuthDeviceSmsActivity target, View source) {
    this.target = target;

    View view;
    target.mTetBack = Utils.findRequiredViewAsType(source, R.id.ys_back_left, "field 'mTetBack'", YsTextView.class);
    target.mTetAccount = Utils.findRequiredViewAsType(source, R.id.tet_account, "field 'mTetAccount'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvGetCode, "field 'tvGetCode' and method 'onViewClicked'");
    target.tvGetCode = Utils.castView(view, R.id.tvGetCode, "field 'tvGetCode'", TextView.class);
    tvGetCodeView = view;
    // DebouncingOnClickListener drops a click that comes before the previous one has been
    // processed, so a double tap does not request two codes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ibClearCode = Utils.findRequiredView(source, R.id.ibClearCode, "field 'ibClearCode'");
    view = Utils.findRequiredView(source, R.id.btnComeplete, "field 'btnComeplete' and method 'onViewClicked'");
    target.btnComeplete = Utils.castView(view, R.id.btnComeplete, "field 'btnComeplete'", Button.class);
    btnComepleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.resizeLinearLayout, "field 'layoutContent'", RelativeLayout.class);
    // The back view has no field in the activity; only its click is bound.
    view = Utils.findRequiredView(source, R.id.ys_back, "method 'onViewClicked'");
    ysBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoAuthDeviceSmsActivity target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTetBack = null;
    target.mTetAccount = null;
    target.etCode = null;
    target.tvGetCode = null;
    target.ibClearCode = null;
    target.btnComeplete = null;
    target.layoutContent = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // classes.
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    btnComepleteView.setOnClickListener(null);
    btnComepleteView = null;
    ysBackView.setOnClickListener(null);
    ysBackView = null;
  }
}
