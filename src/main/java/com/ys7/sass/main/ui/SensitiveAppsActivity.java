/*
 * Shows the sensitive-app list and lets the user add apps, remove apps and choose a protection
 * strategy. On resume it first checks whether other user-installed apps are visible, and treats
 * none as a missing permission. When the check passes, requestSensitiveAppList merges the server
 * list into SensitiveAppManager. refreshAppList then runs on a worker thread: it matches stored
 * apps against installed packages, adds icons, sorts them and swaps them into appList, which it
 * shares with the adapter, on the UI thread. While a remote-control connection is active, changes
 * are blocked and a toast is shown at most once every three seconds.
 */
package com.ys7.sass.main.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.videogo.ysmp.widget.EzLoading;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.core.event.SensitiveAppListChangedEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.callback.YsCallback;
import com.ys7.saas.common.http.factory.RetrofitFactory;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.common.http.response.SensitiveAppInfoResponse;
import com.ys7.saas.tools.LogUtils;
import com.ys7.sass.main.R;
import com.ys7.sass.main.privacy.PrivacyMethod;
import com.ys7.sass.main.ui.adapter.SensitiveAppAdapter;
import com.ys7.sass.main.ui.listener.SwipeToDeleteCallback;
import com.ys7.sass.main.ui.widget.ProtectionStrategySelectDialog;
import com.ys7.user_sdk.http.api.UserService;
import com.ys7.user_sdk.http.request.GetSensitiveAppListRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path so other modules can open it by route.
 */
@Route(path = "/mclient/SensitiveAppsActivity")
public class SensitiveAppsActivity extends YsBaseActivity {

    private static final String logTag = "SensitiveAppsActivity";

    /**
     * Starts true. hasUserInstalledApps sets it false once another user app is seen and true
     * otherwise. onResume only runs its check while this is true, so after one successful
     * detection later resumes do not reload the list.
     */
    private boolean canReadAppList = true;
    private RecyclerView recyclerView;
    /**
     * The same list instance is handed to the adapter, and refreshAppList replaces its contents
     * only on the UI thread before notifying the adapter.
     */
    private List<AppInfo> appList;
    private ProtectionStrategySelectDialog strategyDialog;
    private LinearLayout addButton;
    private RelativeLayout errorLayout;
    private TextView errorTipText;
    private ImageView backButton;
    private TextView strategyTypeText;
    private SensitiveAppAdapter adapter;
    /**
     * Shared throttle for the three remote-blocked actions. It starts at 0, so the first blocked
     * click always shows a toast.
     */
    private long lastToastTime;

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_sensitive_apps;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        View clPolicy = findViewById(R.id.clPolicy);
        strategyTypeText = findViewById(R.id.tv_strategy_type);
        errorLayout = findViewById(R.id.errorLayout);
        errorTipText = findViewById(R.id.ysErrorTip);
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(view -> finish());
        // The label starts from the strategy type already stored in SensitiveAppManager.
        strategyTypeText.setText(getStrategyText(SensitiveAppManager.getProtectionStrategyType()));

        clPolicy.setOnClickListener(v -> {
            // Example: with a remote connection active, clicks at t=0 ms and t=2500 ms give one
            // toast, and a click at t=3100 ms gives a second, since 3100 − 0 > 3000.
            if (RemoteControlledManager.getInstance().remoteConnected) {
                if (System.currentTimeMillis() - lastToastTime > 3000) {
                    ToastUtils.toast(R.string.remote_controlled_unsupport_operation);
                    lastToastTime = System.currentTimeMillis();
                }
                return;
            }
            showStrategyDialog();
        });
        setupRecyclerView();

        addButton = findViewById(R.id.btnAdd);
        addButton.setOnClickListener(view -> {
            if (RemoteControlledManager.getInstance().remoteConnected) {
                if (System.currentTimeMillis() - lastToastTime > 3000) {
                    ToastUtils.toast(R.string.remote_controlled_unsupport_operation);
                    lastToastTime = System.currentTimeMillis();
                }
                return;
            }
            Intent intent = new Intent(SensitiveAppsActivity.this, AddSensitiveAppsActivity.class);
            // Request code 1001 is the one onActivityResult checks for.
            startActivityForResult(intent, 1001);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen refreshes the list, and it re-reads local
        // data without a server request. refreshAppList posts its list update before this dismiss
        // is posted, so the list changes before the loading view closes.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            EzLoading.show(this, "正在加载数据");
            new Thread(() -> {
                refreshAppList();
                // 更新UI
                runOnUiThread(() -> EzLoading.dismiss());
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // View.post runs the permission check on the UI thread after onResume returns, not inside
        // it.
        strategyTypeText.post(new Runnable() {
            @Override
            public void run() {
                if (canReadAppList) {
                    if (hasUserInstalledApps()) {
                        LogUtils.log(logTag, "onResume检测到用户已授予权限，重新获取敏感应用列表");
                        loadSensitiveApps();
                    } else {
                        // Finding no other user app is treated as a missing permission. The retry
                        // link checks again and, if still nothing is visible, opens this app's
                        // system details page so the user can grant access.
                        showErrorState(R.string.sensitive_app_error_tip_no_permission, R.string.ys_remote_go_to_get_permission, new RetryClickListener() {
                            @Override
                            public void onRetry() {
                                if (hasUserInstalledApps()) {
                                    loadSensitiveApps();
                                } else {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a "package:<own package>" URI, which the app-details
                                    // settings action needs to know which app to show.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //region 常量
    // 请求锁对象
    private static final Object lock = new Object();

    //endregion

    //region 方法
    //region 检查是否有用户安装的应用
    private boolean hasUserInstalledApps() {
        // Counts installed packages without FLAG_SYSTEM and skips this app itself. For example, a
        // result holding only system packages plus this app gives a count of 0 and returns false.
        // It also updates canReadAppList as a side effect.
        PackageManager pm = getPackageManager();

        try {
            List<PackageInfo> installedPackages = PrivacyMethod.getInstalledPackages(pm, 0);
            int userAppCount = 0;

            for (PackageInfo packageInfo : installedPackages) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (!packageInfo.packageName.equals(getPackageName())) {
                        userAppCount++;
                    }
                }
            }

            // 如果有用户安装的应用数量，说明权限正常
            if (userAppCount > 0) {
                LogUtils.log(logTag, "检测到用户安装的应用数量: " + userAppCount);
                // Clearing the flag stops further onResume checks once the app list is known to be
                // readable.
                canReadAppList = false;
                return true;
            } else {
                LogUtils.log(logTag, "未检测到用户安装的应用，可能没有权限读取已安装应用列表");
                canReadAppList = true;
                return false;
            }
        } catch (SecurityException e) {
            LogUtils.log(logTag, "没有读取已安装应用列表的权限", e);
            canReadAppList = true;
            return false;
        } catch (Exception e) {
            LogUtils.log(logTag, "检查权限时发生异常", e);
            canReadAppList = true;
            return false;
        }
    }
    //endregion

    //region 加载敏感应用列表
    private void loadSensitiveApps() {
        // The add button stays hidden while loading, and refreshAppList makes it visible again on
        // every path that finishes.
        addButton.setVisibility(View.GONE);
        EzLoading.show(this, "正在加载数据");
        showListView();
        // 请求最新敏感应用列表，并合并到本地
        requestSensitiveAppList(new GetSensitiveAppListCallback() {
            @Override
            public void onSuccess() {
                // onSuccess arrives on the main thread (the request observes there), so package
                // enumeration and icon loading move to a worker thread.
                new Thread(() -> {
                    refreshAppList();

                    runOnUiThread(() -> {
                        EzLoading.dismiss();
                    });
                }).start();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the loading view closes and the error view's retry link restarts the
                // whole load, including the server request.
                EzLoading.dismiss();
                showErrorState(R.string.sensitive_app_error_tip, R.string.connection_retry, new RetryClickListener() {
                    @Override
                    public void onRetry() {
                        loadSensitiveApps();
                    }
                });
            }
        });
    }
    //endregion

    //region 设置 RecyclerView
    private void setupRecyclerView() {
        // 创建数据源
        appList = new ArrayList<>();

        // 创建 Adapter
        adapter = new SensitiveAppAdapter(this, appList);

        // 获取 RecyclerView
        recyclerView = findViewById(R.id.rvSensitiveApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The swipe callback reports the confirmed position here, and removeAppAt updates both
        // storage and the list.
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(adapter, position -> {
            removeAppAt(position);
        });
        adapter.setOnItemClickListener(new SensitiveAppAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                swipeToDeleteCallback.deleteItem(position);
            }

            @Override
            public void onDeleteClick(int position) {
                // Deletion is blocked during a remote connection, using the same throttled toast
                // as the other entry points.
                if (RemoteControlledManager.getInstance().remoteConnected) {
                    if (System.currentTimeMillis() - lastToastTime > 3000) {
                        ToastUtils.toast(R.string.remote_controlled_unsupport_operation);
                        lastToastTime = System.currentTimeMillis();
                    }
                    return;
                }
                swipeToDeleteCallback.showConfirmDialog(position);
            }
        });
        // 设置滑动删除
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        // Attaching the helper is what enables swipe gestures on the rows.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //region 获取已安装的应用（用户应用，排除系统应用）
    private List<PackageInfo> getUserInstalledPackages() {
        // Unlike hasUserInstalledApps, this method keeps this app's own package. If an exception
        // occurs, it returns whatever packages were collected before the failure, which may be
        // none.
        List<PackageInfo> userPackages = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        try {
            List<PackageInfo> allPackages = PrivacyMethod.getInstalledPackages(packageManager, 0);

            for (PackageInfo packageInfo : allPackages) {
                boolean isSystem = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (!isSystem) {
                    userPackages.add(packageInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPackages;
    }
    //endregion

    //region 更新本地列表的数据源
    private void refreshAppList() {
        // 获取已安装的包信息集合（用户应用）
        List<PackageInfo> installedPackages = getUserInstalledPackages();
        final List<AppInfo> result = new ArrayList<>();
        // 读取本地信任应用列表
        List<AppInfo> sensitiveApps = SensitiveAppManager.getSensitiveApps();
        // An empty stored list clears the display, shows the add button and skips the package
        // matching.
        if (sensitiveApps.isEmpty()) {
            // 本地为空只展示列表入口按钮
            runOnUiThread(()->{
                addButton.setVisibility(View.VISIBLE);
                appList.clear();
                adapter.notifyDataSetChanged();
            });
            return;
        }
        // 匹配已安装应用并更新应用图标
        PackageManager packageManager = getPackageManager();
        for (AppInfo appInfo : sensitiveApps) {
            String localPkg = appInfo.getAppPackageName();
            // Entries for this app itself are deleted from storage and never shown.
            if (localPkg.equals(getPackageName())) {
                //如果本地保存的是本应用，去除该信任信息
                SensitiveAppManager.removeSensitiveApp(appInfo);
                continue;
            }

            // Stored entries whose package is not installed are left out of the display but stay
            // in storage. Example: stored [A, B, C] with only A and C installed shows A and C.
            for (PackageInfo installedPack : installedPackages) {
                if (localPkg.equals(installedPack.packageName)) {
                    // The icon is loaded here on the worker thread and attached to the stored
                    // AppInfo object.
                    appInfo.setIcon(installedPack.applicationInfo.loadIcon(packageManager));
                    result.add(appInfo);
                    break;
                }
            }
        }
        // 排序：强制信任优先，其次按应用名称升序
        result.sort((app1, app2) -> {
            // 先按 force 降序（1 在前）
            if (app1.getForce() != app2.getForce()) {
                // Higher force sorts first: force 1 against force 0 gives Integer.compare(0, 1) =
                // −1, so the force-1 app comes first. Apps with equal force are then sorted by
                // name ignoring case, so "alpha" comes before "Beta".
                return Integer.compare(app2.getForce(), app1.getForce());
            }

            // 相同 force 时按 name 升序（不区分大小写）
            return app1.getAppName().compareToIgnoreCase(app2.getAppName());
        });
        // The adapter's list is changed only on the UI thread, where it is cleared and refilled in
        // one step before the adapter is notified.
        runOnUiThread(()->{
            addButton.setVisibility(View.VISIBLE);
            appList.clear();
            appList.addAll(result);
            adapter.notifyDataSetChanged();
        });

    }
    //endregion

    //endregion

    //region 方法
    //region 展示 ListView
    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }
    //endregion

    //region 展示信任策略选择对话框
    private void showStrategyDialog() {
        // Returns early so that repeated taps do not stack a second dialog over one that is
        // already open.
        if (strategyDialog != null && strategyDialog.isShowing()) {
            return;
        }

        strategyDialog = new ProtectionStrategySelectDialog(this, new ProtectionStrategySelectDialog.OnStrategySelectedListener() {
            @Override
            public void onStrategySelected(int type) {
                // Only the label is updated here, from the type the dialog reports.
                strategyTypeText.setText(getStrategyText(type));
            }
        });
        strategyDialog.show();
    }
    //endregion

    //region 根据信任策略类型获取对应文案
    private String getStrategyText(int type) {
        String strategyText;
        // Type 1 gets the unlink tip. Every other value, including 0, falls to the default tip.
        switch (type) {
            case 1:
                strategyText = getString(R.string.protection_strategy_unlink_tip);
                break;
            default:
                strategyText = getString(R.string.protection_strategy_dialog_tip);
                break;
        }
        return strategyText;
    }
    //endregion

    //region 展示错误视图
    interface RetryClickListener {
        void onRetry();
    }

    private void showErrorState(int tipResId, int actionResId, RetryClickListener retryClickListener) {
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // LinkMovementMethod is what sends taps to the ClickableSpan. The transparent highlight
        // hides the tap highlight, and setClickable(false) comes after setMovementMethod, which
        // can change the clickable setting.
        errorTipText.setMovementMethod(LinkMovementMethod.getInstance());
        errorTipText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        errorTipText.setClickable(false);
        CharSequence msg = buildRetryLinkText(getString(tipResId),
                getString(actionResId),
                retryClickListener);
        errorTipText.setText(msg);
    }

    //endregion

    //region 删除对应索引的数据并刷新列表
    private void removeAppAt(int adapterPosition) {
        // Example: with 3 items, positions 0–2 are removed, and position 3 or −1 only shows the
        // "invalid position" toast.
        if (adapterPosition >= 0 && adapterPosition < appList.size()) {
            AppInfo removedApp = appList.get(adapterPosition);
            // Storage is updated first and other subscribers are told through EventBus before the
            // row is removed from the adapter. removedApp was read beforehand, so its name is
            // still available for the toast.
            SensitiveAppManager.removeSensitiveApp(removedApp);
            EventBus.getDefault().post(new SensitiveAppListChangedEvent());
            adapter.removeItem(adapterPosition);
            ToastUtils.toast("已移除: " + removedApp.getAppName());
        } else {
            ToastUtils.toast("位置无效，取消删除");
        }
    }
    //endregion

    private CharSequence buildRetryLinkText(String text, String link, RetryClickListener clickListener) {
        // Joins the tip, the action text and a trailing space. Example: "Load failed," + "Retry"
        // gives linkIndex 12 and linkEndIndex 17. Characters 0–12 are grey, 12–17 are the link,
        // and the space stays unstyled. indexOf uses the first match of the action text in the
        // combined string.
        String msg = text + link + " ";
        int linkIndex = msg.indexOf(link);
        if (linkIndex == -1) {
            return msg;
        }
        int linkEndIndex = linkIndex + link.length();
        SpannableString spannableString = new SpannableString(msg);

        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.ys_remote_text_hint_black)),
                0,
                linkIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A null listener leaves the link styled but without any effect.
                if (clickListener != null) {
                    clickListener.onRetry();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link has no underline and is drawn in the brand colour instead of the
                // default link colour.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.brand_color));
            }
        }, linkIndex, linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
    //endregion

    //region 公开方法
    public interface GetSensitiveAppListCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * Static and public, so it can be called without this screen. It requests the "Android" list
     * and delivers results on the main thread. Success needs a non-null response, succeed() true
     * and non-null data; anything else calls onFailure. The listener may be null.
     */
    public static void requestSensitiveAppList(GetSensitiveAppListCallback listener) {
        synchronized (lock) {
            LogUtils.log(logTag, "开始从服务器获取敏感应用列表");
            RetrofitFactory.getInstance()
                    .getService(UserService.class)
                    .getSensitiveAppList(new GetSensitiveAppListRequest("Android"))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new YsCallback<SensitiveAppInfoResponse>() {
                        @Override
                        public void onNext(SensitiveAppInfoResponse response) {
                            // 全量结果合并过滤
                            if (response != null && response.succeed() && response.data != null) {
                                LogUtils.log(logTag, "从服务器获取敏感应用列表成功，应用数量：" + response.data.size());
                                // The server list is merged into local storage before onSuccess,
                                // so a refresh started from the callback reads the merged data.
                                SensitiveAppManager.mergeWithServerApps(response.data);
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                String msg = "从服务器获取敏感应用列表失败，原因：response.data为空";
                                LogUtils.log(logTag, msg);
                                if (listener != null) {
                                    listener.onFailure(msg);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing errors pass the exception message to onFailure,
                            // the same path as an unsuccessful response.
                            String msg = "从服务器获取敏感应用列表异常:" + e.getMessage();
                            LogUtils.log(logTag, msg);
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    });
        }
    }

    //endregion
}
