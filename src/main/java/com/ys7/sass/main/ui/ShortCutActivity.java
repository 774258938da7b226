/*
 * Trampoline screen that reads an app id from its intent, stores it with SPUtil, and then closes
 * itself in initView. A logged-out user is sent to the login guide. A logged-in user with id 0
 * gets the main tab; any other id goes through openAppById. openAppById looks the id up in the app
 * category list cached as JSON, and isActivityRunning decides whether the main tab still needs to
 * be launched.
 */
package com.ys7.sass.main.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys7.saas.common.core.application.AppManager;
import com.ys7.saas.common.core.event.HomeAppRefreshEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.util.LG;
import com.ys7.saas.common.http.response.workbench.AppCategoryDataBean;
import com.ys7.saas.common.http.response.workbench.AppDataBean;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShortCutActivity extends YsBaseActivity {


    /**
     * 0 means no app was requested; that value leads to the plain main tab.
     */
    private long appId;
    /**
     * Replaced by the parsed cache on each openAppById call; it can become null when nothing is
     * cached.
     */
    List<AppCategoryDataBean> appCategories = new ArrayList<>();

    private void openAppById(long id) {
        Gson gson = new Gson();
        // Gson returns null for an empty string, so a missing cache entry gives null here, which
        // the check below handles.
        appCategories = gson.fromJson(SPUtil.getString("APP_DATA_BEAN", ""), new TypeToken<List<AppCategoryDataBean>>() {
        }.getType());
        boolean found = false;
        if (0 != id) {
            // Both an empty and a missing cache lead to the else branch, which opens the main tab
            // without checking whether it is running.
            if (appCategories != null && appCategories.size() > 0) {
                for (AppCategoryDataBean appCategoryDataBean : appCategories) {
                    List<AppDataBean> appDataList = appCategoryDataBean.appDataList;
                    if (null != appDataList) {
                        for (AppDataBean appDataBean : appDataList) {
                            // The loop does not stop at a match, so every entry carrying this id
                            // is visited.
                            if (appDataBean.appId == id) {
                                if (!isActivityRunning(MainTabActivity.class)) {//首页Activity未在运行
                                    ARouter.getInstance().build("/mclient/MainTabActivity")
                                            .withBoolean("EXTRA_IS_LOGIN", true).navigation();
                                }
                                // Marks the id as known, which skips the refresh event below.
                                found = true;

                            }
                        }
                    }
                }
                // When the id is not in the cached list, the main tab is opened only if it is not
                // already running. Subscribers are asked to refresh home apps through HomeAppRefreshEvent.
                if (!found) {
                    if (!isActivityRunning(MainTabActivity.class)) {
                        openMainTab();
                    }
                    EventBus.getDefault().post(new HomeAppRefreshEvent());
                }
            } else {
                // With no cached categories there is nothing to match, so the main tab is opened
                // directly and no refresh event is posted.
                ARouter.getInstance().build("/mclient/MainTabActivity")
                        .withBoolean("EXTRA_IS_LOGIN", true).navigation();
            }
        }
    }

    private void openMainTab() {
        ARouter.getInstance().build("/mclient/MainTabActivity")
                .withBoolean("EXTRA_IS_LOGIN", true).navigation();
    }

    @Override
    protected void initView() {
        // If reading the extra throws, appId keeps its default 0, and the flow below opens the
        // main tab.
        try {
            Intent intent = getIntent();
            appId = intent.getLongExtra("APP_DATA_ID", 0);
            // Stored even when it is 0, so any earlier stored id is overwritten on each launch.
            SPUtil.putLong("APP_DATA_ID", appId);
        } catch (Exception e) {
        }
        LG.i("ShortCutActivity appId====" + appId);
        if (!AppManager.isLogin()) {//未登陆情况下进入，不管从哪个入口进入都进入登陆页面
            ARouter.getInstance().build("/LoginGuide/GuideMainActivity")
                    .navigation();
        } else {//已经登陆
            if (appId != 0) {
                openAppById(appId);
            } else {
                openMainTab();
            }
        }

        // Runs after every branch, so this screen never stays on the back stack.
        finish();
    }


    /**
     * Returns true only when some task's base activity resolves to the same component as cls. An
     * activity that is on top of a task but is not its base counts as not running. At most 10
     * tasks are checked, read through the PrivacyMethod wrapper, and a class that does not resolve
     * in this package gives false.
     */
    private boolean isActivityRunning(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = PrivacyMethod.getRunningTasks(am, 10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }


    @Override
    protected void initData() {


    }

    @Override
    protected int provideLayoutId() {
        // No layout id is provided; the screen finishes in initView without showing content of its
        // own.
        return 0;
    }

}
