/*
 * Finds the activity's views by id and assigns them to its fields. It routes clicks on six of them
 * to onViewClicked through debouncing listeners. The constructor does all wiring in one pass.
 * unbind clears the fields and listeners and may be called once.
 */
package com.ys7.sass.account.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.saas.account.R;
import com.ys7.saas.common.core.ui.widget.YsTextView;

public class SetNewPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private SetNewPasswordActivity target;

  /**
   * Each clickable view is kept, so unbind can detach its listener after the activity fields are
   * nulled.
   */
  private View viewBack;

  private View viewVisibility1;

  private View viewClearPassword1;

  private View viewComplete;

  private View viewClearCode;

  private View viewGetCode;

  @UiThread
  public SetNewPasswordActivity_ViewBinding(SetNewPasswordActivity target) {
    // Without an explicit root, views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetNewPasswordActivity_ViewBinding(final SetNewPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, naming
    // the field in the message.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.resizeLinearLayout, "field 'layoutContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ys_back, "field 'back' and method 'onViewClicked'");
    target.back = view;
    viewBack = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before they reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etPasswordNew1 = Utils.findRequiredViewAsType(source, R.id.etPasswordNew1, "field 'etPasswordNew1'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ibVisibility1, "field 'ibVisibility1' and method 'onViewClicked'");
    // The view is cast to ImageView for the field, while the listener is set on the found view.
    target.ibVisibility1 = Utils.castView(view, R.id.ibVisibility1, "field 'ibVisibility1'", ImageView.class);
    viewVisibility1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ibClearPassword1, "field 'ibClearPassword1' and method 'onViewClicked'");
    target.ibClearPassword1 = view;
    viewClearPassword1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnComplete, "field 'btnComplete' and method 'onViewClicked'");
    target.btnComplete = Utils.castView(view, R.id.btnComplete, "field 'btnComplete'", Button.class);
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ysArrow1 = Utils.findRequiredViewAsType(source, R.id.arrow_1, "field 'ysArrow1'", YsTextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ibClearCode, "field 'ibClearCode' and method 'onViewClicked'");
    target.ibClearCode = view;
    viewClearCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGetCode, "field 'tvGetCode' and method 'onViewClicked'");
    target.tvGetCode = Utils.castView(view, R.id.tvGetCode, "field 'tvGetCode'", TextView.class);
    viewGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetNewPasswordActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the activity no longer holds these views.
    target.layoutContent = null;
    target.back = null;
    target.etPasswordNew1 = null;
    target.ibVisibility1 = null;
    target.ibClearPassword1 = null;
    target.btnComplete = null;
    target.ysArrow1 = null;
    target.etCode = null;
    target.ibClearCode = null;
    target.tvGetCode = null;

    // Listeners are detached, so the views no longer call into the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewVisibility1.setOnClickListener(null);
    viewVisibility1 = null;
    viewClearPassword1.setOnClickListener(null);
    viewClearPassword1 = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
    viewClearCode.setOnClickListener(null);
    viewClearCode = null;
    viewGetCode.setOnClickListener(null);
    viewGetCode = null;
  }
}
