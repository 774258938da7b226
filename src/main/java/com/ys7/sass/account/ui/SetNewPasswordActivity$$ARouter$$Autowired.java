/*
 * Copies the phone number passed under the intent extra EXTRA_PHONE_NUMBER into
 * SetNewPasswordActivity.mAccount. The activity runs this by calling
 * ARouter.getInstance().inject(this) in initView.
 */
package com.ys7.sass.account.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SetNewPasswordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SetNewPasswordActivity substitute = (SetNewPasswordActivity)target;
    substitute.mAccount = substitute.getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
  }
}
