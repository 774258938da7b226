/*
 * Shows the installed apps that can be launched, that are not system apps, not this app and not
 * already in the sensitive list, sorted by name. The user can select some of them and add them to
 * SensitiveAppManager. A background thread scans the packages and then swaps the result into
 * appList on the UI thread. That swap uses the adapter created in initView, so the adapter must
 * exist by the time the scan finishes. Adding is blocked while a remote control session is
 * connected.
 */
package com.ys7.sass.main.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.videogo.ysmp.widget.EzLoading;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.core.event.SensitiveAppListChangedEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.tools.LogUtils;
import com.ys7.sass.main.R;
import com.ys7.sass.main.privacy.PrivacyMethod;
import com.ys7.sass.main.ui.adapter.SelectableAppAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/mclient/AddSensitiveAppsActivity")
public class AddSensitiveAppsActivity extends YsBaseActivity {

    private static final String tag = "AddSensitiveAppsActivity";

    private RecyclerView recyclerView;
    private Button addButton;
    private SelectableAppAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is only cleared and refilled, never
     * reassigned, and only on the UI thread.
     */
    private List<AppInfo> appList = new ArrayList<>();
    /**
     * Time of the last "unsupported while remote controlled" toast, used to limit that toast to
     * one every 3 s.
     */
    private long lastToastTime;

    private void loadApps() {
        EzLoading.show(this, "正在加载数据");
        // Scanning packages and loading icons is slow, so it runs off the UI thread while the
        // loading dialog is shown.
        new Thread(() -> {
            try {
                final List<AppInfo> tempList = new ArrayList<>();
                PackageManager packageManager = getPackageManager();
                List<AppInfo> sensitiveApps = SensitiveAppManager.getSensitiveApps();

                List<PackageInfo> packageInfos = PrivacyMethod.getInstalledPackages(packageManager, 0);
                for (PackageInfo packageInfo : packageInfos) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // FLAG_SYSTEM is a bit in the flags field, so it is tested with a mask.
                    boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if (isSystemApp || packageInfo.packageName.equals(getPackageName())) {
                        continue;
                    }
                    // A null launch intent means the package has no launcher entry. Such packages
                    // are only logged.
                    Intent intent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
                    if (intent != null) {
                        boolean isSensitiveApp = false;
                        // Matches by package name against the current sensitive list, so apps
                        // already added are left out of the choices.
                        for (AppInfo sensitive : sensitiveApps) {
                            if (sensitive.getAppPackageName().equals(packageInfo.packageName)) {
                                isSensitiveApp = true;
                                break;
                            }
                        }

                        if (!isSensitiveApp) { // 不是敏感应用才加入列表
                            String displayName = packageManager.getApplicationLabel(applicationInfo).toString();
                            String pkgName = packageInfo.packageName;
                            // If building one entry fails, for example while loading its icon,
                            // only that app is skipped.
                            try {
                                tempList.add(new AppInfo(displayName, pkgName, applicationInfo.loadIcon(packageManager)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        LogUtils.info(tag, "获取到本地不可启动应用: " + packageInfo.packageName);
                    }
                }

                // 对应用列表进行排序
                Collections.sort(tempList, (o1, o2) -> o1.getAppName().compareToIgnoreCase(o2.getAppName()));

                // Moves the sorted list into the adapter's list and refreshes the view on the UI
                // thread.
                runOnUiThread(() -> {
                    appList.clear();
                    appList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    EzLoading.dismiss();
                });
            } catch (Exception e) {
                // Any failure in the scan dismisses the loading dialog and shows a toast, leaving
                // the list empty.
                LogUtils.error(tag, "加载应用列表失败: " + e.getMessage());
                runOnUiThread(() -> {
                    EzLoading.dismiss();
                    ToastUtils.toast("加载应用列表失败");
                });
            }
        }).start();
    }

    private void handlePackage(PackageInfo packageInfo, PackageManager packageManager, ApplicationInfo applicationInfo) {

    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_add_sensitive_apps;
    }

    @Override
    protected void initData() {
        loadApps();
    }

    @Override
    protected void initView() {
        ImageView ivBack = findViewById(R.id.ivBack);
        recyclerView = findViewById(R.id.recyclerView);
        addButton = findViewById(R.id.btnAdd);

        ivBack.setOnClickListener(v -> finish());

        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectableAppAdapter(this, appList);
        recyclerView.setAdapter(adapter);

        // 设置选择变化监听
        adapter.setOnSelectionChangedListener(selectedCount -> {
            updateButtonText(selectedCount);
        });

        // 添加按钮点击事件
        addButton.setOnClickListener(v -> {
            // While remote controlled, taps are refused. With taps at 0, 1000 and 3500 ms, toasts
            // appear only at 0 and 3500, because 3500 minus 0 is more than 3000.
            if (RemoteControlledManager.getInstance().remoteConnected) {
                long now = System.currentTimeMillis();
                if (now - lastToastTime > 3000) {
                    ToastUtils.toast(R.string.remote_controlled_unsupport_operation);
                    lastToastTime = now;
                }
                return;
            }
            List<AppInfo> selectedApps = adapter.getSelectedApps();
            if (selectedApps.isEmpty()) {
                ToastUtils.toast("请选择要添加的应用");
                return;
            }

            // 标记所有选中的应用为用户添加
            for (AppInfo app : selectedApps) {
                // Each selected entry is marked as added by the user before it is stored.
                app.setAddByUser(true);
            }

            // 添加到敏感应用列表
            SensitiveAppManager.addSensitiveApps(selectedApps);

            // Tells other screens that the sensitive list has changed.
            EventBus.getDefault().post(new SensitiveAppListChangedEvent());
            ToastUtils.toast("已添加 " + selectedApps.size() + " 个应用");

            // Lets the caller know that apps were added.
            setResult(RESULT_OK);
            finish();
        });
    }

    private void updateButtonText(int selectedCount) {
        // For example, 2 selected gives "添加(2)", and 0 gives plain "添加".
        if (selectedCount > 0) {
            addButton.setText("添加(" + selectedCount + ")");
        } else {
            addButton.setText("添加");
        }
    }
}
