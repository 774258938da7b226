/*
 * Binds a remote-control notice float view to the child views of its layout and releases them
 * again. The constructors look up each child by resource id inside a source view and store it in a
 * matching field of the target. The `unbind` method reverses this by setting each of those fields
 * to null. Binding must happen before the target reads its view fields, and `unbind` may run only
 * once per binding.
 */
package com.ys7.sass.main.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ys7.sass.main.R;

public class RemoteControlledNoticeFloatView_ViewBinding implements Unbinder {
  /**
   * The view whose fields are filled in. It is null after `unbind`, which is how a second `unbind`
   * call is detected.
   */
  private RemoteControlledNoticeFloatView target;

  @UiThread
  public RemoteControlledNoticeFloatView_ViewBinding(RemoteControlledNoticeFloatView target) {
    // Passes the target as the source as well, so the ids are searched for inside the float view's
    // own hierarchy.
    this(target, target);
  }

  @UiThread
  public RemoteControlledNoticeFloatView_ViewBinding(RemoteControlledNoticeFloatView target,
      View source) {
    this.target = target;

    // Each lookup finds the id under `source` and casts it to the given class. If the id is
    // missing, it fails with an exception that quotes the description string, naming the field.
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivUserAvatar'", ImageView.class);
    target.ivWarningUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivWarningAvatar, "field 'ivWarningUserAvatar'", ImageView.class);
    target.ivWarning = Utils.findRequiredViewAsType(source, R.id.ivWarning, "field 'ivWarning'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvWarningUserName = Utils.findRequiredViewAsType(source, R.id.tvWarningUserName, "field 'tvWarningUserName'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    target.tvTimeCounting = Utils.findRequiredViewAsType(source, R.id.tvTimeCounting, "field 'tvTimeCounting'", TextView.class);
    target.tvWarningTimeCounting = Utils.findRequiredViewAsType(source, R.id.tvWarningTimeCounting, "field 'tvWarningTimeCounting'", TextView.class);
    // The only lookup without a cast, so `vRedDot` is held as a plain View.
    target.vRedDot = Utils.findRequiredView(source, R.id.vRedDot, "field 'vRedDot'");
    target.tvFinish = Utils.findRequiredViewAsType(source, R.id.tvFinish, "field 'tvFinish'", TextView.class);
    target.tvWarningFinish = Utils.findRequiredViewAsType(source, R.id.tvWarningFinish, "field 'tvWarningFinish'", TextView.class);
    target.ivCollapse = Utils.findRequiredViewAsType(source, R.id.ivCollapse, "field 'ivCollapse'", ImageView.class);
    target.tvWarningCollapse = Utils.findRequiredViewAsType(source, R.id.tvWarningCollapse, "field 'tvWarningCollapse'", ImageView.class);
    target.ivExpand = Utils.findRequiredViewAsType(source, R.id.ivExpand, "field 'ivExpand'", ImageView.class);
    target.groupExpand = Utils.findRequiredViewAsType(source, R.id.groupExpand, "field 'groupExpand'", Group.class);
    target.groupCollapse = Utils.findRequiredViewAsType(source, R.id.groupCollapse, "field 'groupCollapse'", Group.class);
    target.viewNoticeFloatWarning = Utils.findRequiredViewAsType(source, R.id.viewNoticeFloatWarning, "field 'viewNoticeFloatWarning'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemoteControlledNoticeFloatView target = this.target;
    // Reading the field into a local first lets the null check and the clearing below act on one
    // snapshot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the target's references to its child views. After this, the target
    // must not use these fields until it is bound again.
    target.ivUserAvatar = null;
    target.ivWarningUserAvatar = null;
    target.ivWarning = null;
    target.tvUserName = null;
    target.tvWarningUserName = null;
    target.tvTip = null;
    target.tvMessage = null;
    target.tvTimeCounting = null;
    target.tvWarningTimeCounting = null;
    target.vRedDot = null;
    target.tvFinish = null;
    target.tvWarningFinish = null;
    target.ivCollapse = null;
    target.tvWarningCollapse = null;
    target.ivExpand = null;
    target.groupExpand = null;
    target.groupCollapse = null;
    target.viewNoticeFloatWarning = null;
  }
}
