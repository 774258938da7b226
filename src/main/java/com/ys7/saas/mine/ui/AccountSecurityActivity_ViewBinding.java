/*
 * Connects the account-security screen's layout to AccountSecurityActivity. The constructor finds
 * ten views by id and stores each in the matching activity field. Clicks on eight of them go to
 * the activity's single onViewClicked, which tells them apart by view id. Those eight clickable
 * views are also kept in this object's own fields, so unbind can detach their listeners after the
 * activity's fields are cleared. Create the binding once, after the views exist in the hierarchy;
 * call unbind once when the screen goes away, because a second call throws.
 */
package com.ys7.saas.mine.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ys7.saas.mine.R;

public class AccountSecurityActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind. A null value means the binding has already been cleared.
   */
  private AccountSecurityActivity target;

  /**
   * The same view object that is stored in target.llModifyPassword. It is kept here so unbind can
   * still remove its listener after the activity field has been nulled.
   */
  private View viewModifyPassword;

  private View viewLoginedDevices;

  private View viewPhone;

  private View viewEmail;

  private View viewDevice;

  private View viewAccountCancel;

  private View viewLogout;

  private View viewNavBack;

  @UiThread
  public AccountSecurityActivity_ViewBinding(AccountSecurityActivity target) {
    // Uses the window's decor view as the search root. Every bound id must therefore be present
    // somewhere in the activity's view hierarchy when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSecurityActivity_ViewBinding(final AccountSecurityActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception if the id is missing, and the message names the field
    // and method in this description string. A layout that drops this id therefore fails at bind
    // time rather than causing a later null dereference.
    view = Utils.findRequiredView(source, R.id.ll_modify_password, "field 'llModifyPassword' and method 'onViewClicked'");
    target.llModifyPassword = Utils.castView(view, R.id.ll_modify_password, "field 'llModifyPassword'", LinearLayout.class);
    viewModifyPassword = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive in quick succession. It
    // then calls the shared onViewClicked with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_logined_devices, "field 'llLoginedDevices' and method 'onViewClicked'");
    target.llLoginedDevices = Utils.castView(view, R.id.ll_logined_devices, "field 'llLoginedDevices'", LinearLayout.class);
    viewLoginedDevices = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_phone, "field 'llPhone' and method 'onViewClicked'");
    target.llPhone = Utils.castView(view, R.id.ll_phone, "field 'llPhone'", LinearLayout.class);
    viewPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvPhone and tvEmail only display text, so each is found and cast in one step. They get no
    // listener and no stored view field.
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_email, "field 'llEmail' and method 'onViewClicked'");
    target.llEmail = Utils.castView(view, R.id.ll_email, "field 'llEmail'", LinearLayout.class);
    viewEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_device, "field 'llDevice' and method 'onViewClicked'");
    target.llDevice = Utils.castView(view, R.id.ll_device, "field 'llDevice'", LinearLayout.class);
    viewDevice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_account_cancellation, "field 'llAccountCancel' and method 'onViewClicked'");
    target.llAccountCancel = Utils.castView(view, R.id.ll_account_cancellation, "field 'llAccountCancel'", LinearLayout.class);
    viewAccountCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLogout, "field 'tvLogout' and method 'onViewClicked'");
    target.tvLogout = Utils.castView(view, R.id.tvLogout, "field 'tvLogout'", TextView.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.flNavBack, "field 'flNavBack' and method 'onViewClicked'");
    target.flNavBack = Utils.castView(view, R.id.flNavBack, "field 'flNavBack'", FrameLayout.class);
    viewNavBack = view;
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
    AccountSecurityActivity target = this.target;
    // Reads the target before clearing it. A repeated unbind then finds null here and throws
    // instead of running the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every activity field that the constructor filled, so the activity holds no view
    // references after unbinding.
    target.llModifyPassword = null;
    target.llLoginedDevices = null;
    target.llPhone = null;
    target.tvPhone = null;
    target.llEmail = null;
    target.tvEmail = null;
    target.llDevice = null;
    target.llAccountCancel = null;
    target.tvLogout = null;
    target.flNavBack = null;

    // Listeners are detached through this object's stored views, because the activity fields were
    // cleared just above.
    viewModifyPassword.setOnClickListener(null);
    viewModifyPassword = null;
    viewLoginedDevices.setOnClickListener(null);
    viewLoginedDevices = null;
    viewPhone.setOnClickListener(null);
    viewPhone = null;
    viewEmail.setOnClickListener(null);
    viewEmail = null;
    viewDevice.setOnClickListener(null);
    viewDevice = null;
    viewAccountCancel.setOnClickListener(null);
    viewAccountCancel = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewNavBack.setOnClickListener(null);
    viewNavBack = null;
  }
}
