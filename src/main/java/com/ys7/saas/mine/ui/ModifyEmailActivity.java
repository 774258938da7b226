/*
 * Takes a new e-mail address, checks its format with EmailUtil, and passes it on to the code
 * screen. In initView the screen registers itself in LifecycleList so that later steps of the
 * change can close it.
 */
package com.ys7.saas.mine.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.util.EmailUtil;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.R2;

/**
 * The e-mail change's step where the new address is typed; AuthEmailCodeActivity sends it a code
 * and binds it. Tracked in LifecycleList so that the end of the change closes it by name.
 */
@Route(path = "/mie/ModifyEmailActivity")
public class ModifyEmailActivity extends YsBaseActivity {

    @BindView(R2.id.ys_arrow1)
    YsTextView ysArrow1;
    @BindView(R2.id.et_email)
    EditText etEmail;

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        // Registered so that finishing the change closes this screen along with the others.
        LifecycleList.put(this);
    }

    @Override
    protected void initData() {
        arrowBackLeftRight(ysArrow1);
    }

    @OnClick({R2.id.ys_back, R2.id.btnNext})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ys_back) {
            finish();
            return;
        }
        // Trimmed so that surrounding spaces neither fail the format check nor reach the next
        // screen.
        String email = etEmail.getText().toString().trim();
        if (!EmailUtil.isEmail(email)) {
            showToast(R.string.ez_saas_mine_email_format_error);
            return;
        }
        // The address travels under the extra named EXTRA_PHONE_NUMBER, and this screen stays open
        // beneath the code screen.
        ARouter.getInstance().build("/mie/AuthEmailCodeActivity")
                .withString("EXTRA_PHONE_NUMBER", email)
                .navigation();
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_modify_email;
    }
}
