/*
 * Binds eight views of RemoteControlledActivity's layout into the activity's fields by resource
 * id, and clears those same fields again on unbind. Create it once the activity's content view is
 * set, then call unbind a single time when the activity no longer needs the views.
 */
package com.ys7.sass.main.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oblatix.ezdesign.basic.EDSwitch;
import com.ys7.sass.main.R;

public class RemoteControlledActivity_ViewBinding implements Unbinder {
  private RemoteControlledActivity target;

  @UiThread
  public RemoteControlledActivity_ViewBinding(RemoteControlledActivity target) {
    // Uses the window's decor view as the lookup root, so this constructor only works after the
    // activity has set its layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoteControlledActivity_ViewBinding(RemoteControlledActivity target, View source) {
    // The target is kept so that unbind can later null the same fields it fills here.
    this.target = target;

    // Each ButterKnife required lookup throws an exception naming the field if the id is missing
    // from the layout or the view has a different type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.mDeviceCode = Utils.findRequiredViewAsType(source, R.id.tvDeviceCode, "field 'mDeviceCode'", TextView.class);
    target.mRemoteControlSwitch = Utils.findRequiredViewAsType(source, R.id.ed_remote_control, "field 'mRemoteControlSwitch'", EDSwitch.class);
    target.llSettings = Utils.findRequiredViewAsType(source, R.id.llSettings, "field 'llSettings'", LinearLayout.class);
    target.llMenuControl = Utils.findRequiredViewAsType(source, R.id.llMenuControl, "field 'llMenuControl'", LinearLayout.class);
    target.ivWsStateIcon = Utils.findRequiredViewAsType(source, R.id.ivWsStateIcon, "field 'ivWsStateIcon'", ImageView.class);
    target.tvWsConnectState = Utils.findRequiredViewAsType(source, R.id.tvWsConnectState, "field 'tvWsConnectState'", TextView.class);
    target.llInnerContainer = Utils.findRequiredViewAsType(source, R.id.llInnerContainer, "field 'llInnerContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteControlledActivity target = this.target;
    // A second unbind call throws here, because the reference was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so after this call the binding no
    // longer holds the activity.
    this.target = null;

    target.tvTitle = null;
    target.mDeviceCode = null;
    target.mRemoteControlSwitch = null;
    target.llSettings = null;
    target.llMenuControl = null;
    target.ivWsStateIcon = null;
    target.tvWsConnectState = null;
    target.llInnerContainer = null;
  }
}
