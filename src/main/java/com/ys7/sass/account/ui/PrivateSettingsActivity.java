/*
 * Shows a privacy settings screen whose system-permission row opens this app's details page in the
 * system Settings app.
 */
package com.ys7.sass.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.ui.YsBaseActivity;

/**
 * 隐私设置
 */

@Route(path = "/account/PrivateSettingsActivity")
public class PrivateSettingsActivity extends YsBaseActivity{

    private RelativeLayout systemPermissionLayout;
    private RelativeLayout appManageLayout;

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_private_settings;
    }

    @Override
    protected void initView() {
        ARouter.getInstance().inject(this);

        // The views are looked up by hand rather than through ButterKnife, so bindClickListeners
        // must run after these lookups or it dereferences null.
        systemPermissionLayout = (RelativeLayout) findViewById(R.id.rl_system_permission);
        appManageLayout = (RelativeLayout) findViewById(R.id.rl_app_manage);

        bindClickListeners();
    }

    @Override
    protected void initData() {
    }


    private void bindClickListeners(){
        systemPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //应用信息界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Yields the opaque URI package:<this app's package name>, which
                // ACTION_APPLICATION_DETAILS_SETTINGS uses to choose which app's page to open.
                Uri uri = Uri.fromParts("package", PrivateSettingsActivity.this
                        .getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

}
