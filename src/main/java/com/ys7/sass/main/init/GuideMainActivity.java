/*
 * Guide main screen with three tabs: two React Native fragments (home and device list) and a
 * native mine fragment. onCreate styles the status bar and clears the current tab name, then
 * initTabs builds the fragments and registers them with TabGroupView. Each selection restyles the
 * bar and calls switchFragment, which hides or shows fragments and records the tab name in
 * AppUtil; GuideCarFragment passes that name on to login. After setup, all other activities are
 * closed. Back exits the whole process unless the agreement dialog in GetPackageConfigAction was
 * accepted.
 */
package com.ys7.sass.main.init;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.commonsdk.UMConfigure;
import com.videogo.ezhybridnativesdk.EZReactFragment;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.application.SophixStubApplication;
import com.ys7.sass.main.ui.fragment.CarMineDefaultFragment;
import com.ys7.sass.main.ui.widget.TabGroupView;

@Route(path = "/LoginGuide/GuideMainActivity")
public class GuideMainActivity extends AppCompatActivity implements
        DefaultHardwareBackBtnHandler {

    TabGroupView tabGroupView;
    FrameLayout container;
    CardView bottomCard;
    EZReactFragment homeFragment;
    EZReactFragment deviceFragment;
    CarMineDefaultFragment mineFragment;
    private Fragment currentFragment;
    boolean tabsReady = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_main);
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();
        tabGroupView = findViewById(R.id.tabGroupView);
        container = findViewById(R.id.flContainer);
        bottomCard = findViewById(R.id.cvBottom);

        // Cleared so a stale tab name from another screen isn't used before the first switch.
        AppUtil.setCurrentTabName("");
        initTabs();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Hides the current fragment and shows the target, adding it to the container on first use, so
     * each fragment is created once and keeps its state. commitAllowingStateLoss avoids an
     * exception if state was already saved. Any fragment other than home or device is recorded as
     * the Mine tab.
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        if (currentFragment != null) {
            beginTransaction.hide(currentFragment);
        }
        if (targetFragment.isAdded()) {
            beginTransaction.show(targetFragment);
        } else {
            beginTransaction.add(R.id.flContainer, targetFragment);
        }
        beginTransaction.commitAllowingStateLoss();
        currentFragment = targetFragment;

        if (currentFragment == homeFragment) {
            AppUtil.setCurrentTabName(AppUtil.HomeTabName);
        } else if (currentFragment == deviceFragment) {
            AppUtil.setCurrentTabName(AppUtil.DeviceTabName);
        } else {
            AppUtil.setCurrentTabName(AppUtil.MineTabName);
        }
    }

    private void initTabs() {
        Bundle homeBundle = new Bundle();
        // Host and token are captured once here, so later changes don't reach these fragments.
        // isLogin false and an empty deviceIdentifier are passed as they stand.
        homeBundle.putString("host", HttpCache.getInstance().getHost());
        homeBundle.putString("accessToken", HttpCache.getInstance().getToken());
        homeBundle.putString("biz", "SaaS_IoT_RemoteControl");
        homeBundle.putString("entry", "Main");
        homeBundle.putString("deviceCode", MMKVUtil.getDeviceCode());
        homeBundle.putString("deviceIdentifier", "");
        homeBundle.putBoolean("isLogin", false);

        homeFragment = EZReactFragment.newInstance(homeBundle);

        Bundle deviceBundle = new Bundle();
        deviceBundle.putString("host", HttpCache.getInstance().getHost());
        deviceBundle.putString("accessToken", HttpCache.getInstance().getToken());
        deviceBundle.putString("biz", "SaaS_IoT_RemoteControl");
        deviceBundle.putString("entry", "DeviceLists");
        deviceBundle.putString("deviceCode", MMKVUtil.getDeviceCode());
        deviceBundle.putString("deviceIdentifier", "");
        deviceBundle.putBoolean("isLogin", false);
        // Only the device-list bundle also carries the stored device safe password.
        deviceBundle.putString("safePassword", MMKVUtil.getDeviceSafePwd());

        deviceFragment = EZReactFragment.newInstance(deviceBundle);

        mineFragment = new CarMineDefaultFragment();

        // Tabs appear in insertion order: home, device, mine.
        tabGroupView.addTab(
                getString(R.string.app_tab_name_home),
                R.drawable.home_selected,
                R.drawable.home_normal,
                true,
                homeFragment,
                ""
        );

        tabGroupView.addTab(
                getString(R.string.app_tab_name_device),
                R.drawable.device_selected,
                R.drawable.device_normal,
                true,
                deviceFragment,
                ""
        );

        tabGroupView.addTab(
                getString(R.string.app_tab_name_mine),
                R.drawable.mine_selected,
                R.drawable.mine_normal,
                false,
                mineFragment,
                ""
        );

        // All three branches apply the same status-bar settings; a fragment outside the three is
        // switched without restyling.
        tabGroupView.setOnItemSelectedListener(new TabGroupView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Fragment fragment) {
                if (fragment == homeFragment) {
                    ImmersionBar.with(GuideMainActivity.this)
                            .transparentStatusBar()
                            .statusBarDarkFont(true, 0.2f)
                            .navigationBarEnable(false)
                            .init();
                }

                if (fragment == deviceFragment) {
                    ImmersionBar.with(GuideMainActivity.this)
                            .transparentStatusBar()
                            .statusBarDarkFont(true, 0.2f)
                            .navigationBarEnable(false)
                            .init();
                } else if (fragment == mineFragment) {
                    ImmersionBar.with(GuideMainActivity.this)
                            .transparentStatusBar()
                            .statusBarDarkFont(true, 0.2f)
                            .navigationBarEnable(false)
                            .init();
                }

                switchFragment(fragment);
            }
        });

        tabGroupView.setup();
        // The home tab is selected first.
        tabGroupView.select(homeFragment, true);

        // Posting defers closing other activities until after onCreate returns, so this activity
        // is already on screen.
        tabGroupView.post(new Runnable() {
            @Override
            public void run() {
                LifecycleList.killOther(GuideMainActivity.this);
            }
        });
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        LogUtils.log("invokeDefaultOnBackPressed");
    }

    @Override
    public void onBackPressed() {
        // When the agreement flag is not set, it reports the refused policy to UMeng, finishes
        // every activity and kills the process. Otherwise back is handled normally.
        if (!MMKVUtil.getAgreeSuggests()) {
            UMConfigure.submitPolicyGrantResult(getApplicationContext(), false);
            SophixStubApplication.instance.finishAllActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }
}
