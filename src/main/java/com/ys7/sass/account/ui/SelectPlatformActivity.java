/*
 * Lets the user choose between two platform modes, held in CustomUtil.sCustomMode and persisted
 * through MMKVUtil.setCustomPlatform. initView highlights the current choice and attaches the
 * SelectPlatformActivity$1 and $2 listeners, which call confirmSwitchPlatform when the screen was
 * opened as logged in. A confirmed switch stops push, logs out, resets stored session keys, sets
 * the new mode and opens the login route.
 */
package com.ys7.sass.account.ui;

import android.content.DialogInterface;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.account.R;
import com.ys7.saas.common.core.application.AppManager;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.PushNavigator;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.custom.CustomUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;

public class SelectPlatformActivity extends YsBaseActivity {
    /**
     * Set in initView from the is_logged extra and read by both click listeners.
     */
    boolean isLoggedIn = false; // 是否已经登录

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_select_platform;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Read once and handed to both listeners; when true, the use_yzj option gets the selected
        // background.
        boolean disabledByDefault = MMKVUtil.isDisabledByDefault();
        ConstraintLayout syzjLayout = (ConstraintLayout) findViewById(R.id.layout_syzj);
        ConstraintLayout yzjLayout = (ConstraintLayout) findViewById(R.id.layout_yzj);

        isLoggedIn = getIntent().getBooleanExtra("is_logged", false);
        boolean enabledByDefault = MMKVUtil.isEnabledByDefault();

        // Highlighting happens only when the screen is opened as logged in or isEnabledByDefault
        // is set; otherwise both options keep their layout backgrounds.
        if (isLoggedIn || enabledByDefault) {
            if (disabledByDefault) {
                yzjLayout.setBackground(getResources().getDrawable(R.drawable.item_select_bg));
                syzjLayout.setBackground(getResources().getDrawable(R.drawable.item_unselect_bg));
            } else {
                yzjLayout.setBackground(getResources().getDrawable(R.drawable.item_unselect_bg));
                syzjLayout.setBackground(getResources().getDrawable(R.drawable.item_select_bg));
            }
        }

        // 使用商业智居
        findViewById(R.id.use_syzj).setOnClickListener(new SelectPlatformActivity$1(this, disabledByDefault));

        // 使用易智居
        findViewById(R.id.use_yzj).setOnClickListener(new SelectPlatformActivity$2(this, disabledByDefault));
    }

    /**
     * 二次确认是否要切换平台
     */
    final void confirmSwitchPlatform(final boolean toYzj) {

        // Checks AppManager's login state, not the isLoggedIn extra; with no login found, the user
        // is sent to the login route and the mode is left unchanged.
        if (AppManager.isLogin()) {
            String tip = "是否确定退出当前登录，切换为" + (toYzj ? "易智居" : "商业智居") + "模式";
            EZDialog.Builder builder = new EZDialog.Builder(getThisActivity());
            builder.setMessage(tip)
                    .setNegativeButton(getString(R.string.ys_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ys_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The switch starts only after a confirm; cancel leaves both mode and
                            // login untouched.
                            logoutAndSwitchPlatform(toYzj);
                        }
                    }).create().show();
        } else {
            ARouter.getInstance().build("/account/LoginActivity").navigation();
        }
    }

    /**
     * 退出并切换平台
     */
    private void logoutAndSwitchPlatform(final boolean toYzj) {
        // The dialog stays up until the push service calls back.
        showWaitingDialog("退出中...");

        // 退出推送
        ARouterServiceProvider.provide(PushNavigator.PushModuleService.class, "/push/service")
                .stopEzPush(new PushNavigator.OnPushUnRegisterListener() {
                    @Override
                    public void onComplete(boolean complete) {
                        try {
                            // Runs inside the push unregister callback, so the session is cleared
                            // only after the push service has reported back.
                            AppManager.logout();
                            // Stored keys are overwritten with reset values: empty strings, -1 for
                            // the organization id and 1 for the monitor type.
                            SPUtil.put("APP_DATA_BEAN", "");
                            SPUtil.put("DeviceCache.ORGANIZATION_ID", -1L);
                            SPUtil.put("key_video_monitor_type", 1);
                            SPUtil.put("key_video_monitor_group_serial", "");
                            SPUtil.put("key_video_monitor_group_name", "");

                            // 退出成功
                            if (!getThisActivity().isFinishing()) {
                                // Dismissal and finish are skipped when the activity is already
                                // finishing.
                                dismissWaitingDialog();
                                finish();
                            }

                            // The flag and its stored copy are both written before the login route
                            // is requested.
                            if (toYzj) {
                                // 切换为易智居模式
                                CustomUtil.sCustomMode = true;
                                MMKVUtil.setCustomPlatform(true);
                            } else {
                                // 切换为商业智居模式
                                CustomUtil.sCustomMode = false;
                                MMKVUtil.setCustomPlatform(false);
                            }

                            // 跳转登录页
                            ARouter.getInstance().build("/account/LoginActivity")
                                    .navigation();
                            // MainTabActivity is removed from LifecycleList after the login route
                            // has been requested.
                            LifecycleList.remove("MainTabActivity");
                        } catch (Exception e) {
                            // Any exception above leaves the screen open with a retry toast; steps
                            // that already ran, such as the logout, are not undone.
                            e.printStackTrace();
                            showToast("退出失败,请重试");
                            dismissWaitingDialog();
                        }
                    }
                });
    }
}
