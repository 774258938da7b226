/*
 * Fills NoAuthDeviceSmsActivity's username and mPassword from the launching Intent's
 * EXTRA_USERNAME and EXTRA_PASSWORD string extras when ARouter injection runs on that activity.
 */
package com.ys7.sass.account.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class NoAuthDeviceSmsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast requires a NoAuthDeviceSmsActivity target, and a missing extra leaves its field
    // null.
    NoAuthDeviceSmsActivity substitute = (NoAuthDeviceSmsActivity)target;
    substitute.username = substitute.getIntent().getStringExtra("EXTRA_USERNAME");
    substitute.mPassword = substitute.getIntent().getStringExtra("EXTRA_PASSWORD");
  }
}
