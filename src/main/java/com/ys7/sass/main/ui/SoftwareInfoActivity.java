/*
 * Software info screen: it shows the installed version, marks the upgrade row when a gray-version
 * query finds a newer build, and links to the filing site and the service phone. Tapping the
 * upgrade row queries again and opens the update dialog. Confirming starts DownloadApkService and
 * shows a progress dialog, which UploadAppEvent updates and closes at 100. A
 * RequestInstallPermissionEvent opens a dialog leading to the unknown-sources setting, and the
 * result of that setting comes back through onActivityResult to start the install.
 */
package com.ys7.sass.main.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.ys7.saas.common.core.aop.SingleClick;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.event.RequestInstallPermissionEvent;
import com.ys7.saas.common.core.event.UploadAppEvent;
import com.ys7.saas.common.core.ui.YsBaseActivity;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.YsTextView;
import com.ys7.saas.common.core.ui.widget.YsTitleBar;
import com.ys7.saas.common.core.ui.widget.util.StatusBarUtil;
import com.ys7.saas.common.core.util.AndroidUtil;
import com.ys7.saas.tools.HardwareUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.R2;
import com.ys7.sass.main.service.DownloadApkService;
import com.ys7.sass.main.util.InstallUtil;
import com.ys7.user_sdk.http.response.VersionInfo;
import com.ys7.user_sdk.http.upgrade.VersionApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The settings screen's equipment row opens this path.
 */
@Route(path = "/mclient/SoftwareInfoActivity")
public class SoftwareInfoActivity extends YsBaseActivity {

    @BindView(R2.id.tvVersion)
    TextView tvVersion;


    /**
     * Formatted into tvVersion by initData.
     */
    private String versionCode;

    /**
     * 用于版本升级的新版本信息对象
     */
    VersionInfo newVersionInfo;


    /**
     * Built on the first permission event and reused afterwards; its message keeps the first
     * event's title.
     */
    private EZDialog installPermissionDialog;

    TextView bottomIpcView;
    TextView serviceTelView;
    /**
     * downloadDialog and downloadProgressBar stay null until the user confirms an update, so the
     * progress handler checks both before use.
     */
    Dialog downloadDialog;
    ProgressBar downloadProgressBar;

    @BindView(R2.id.ysTitleBar)
    YsTitleBar ysTitleBar;

    @BindView(R2.id.viewUpgradeEnable)
    View viewUpgradeEnable;
    @BindView(R2.id.arrow_1)
    YsTextView ysArrow1;

    @BindView(R2.id.llWelcome)
    LinearLayout llWelcome;
    /**
     * 检测版本更新
     */
    private void checkForUpdate() {
        VersionApi.queryVersion(HardwareUtil.getDeviceId(), new Observer<VersionInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VersionInfo versionInfo) {
                if (versionInfo.hasNewVersion) {
                    newVersionInfo = versionInfo;
                    showUpdateDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 显示版本更新信息对话框
     */
    private void showUpdateDialog() {
        // Reads newVersionInfo throughout, so callers assign it first. The version text is the
        // localized label, the version number, and a "-beta" suffix.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_app_update, null);
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        TextView tvDetail = view.findViewById(R.id.tvDetail);
        tvVersion.setText(this.getString(R.string.app_guide_mine_fragment_version_code)
                + newVersionInfo.ver + "-beta");

        tvDetail.setText(newVersionInfo.updateContent);

        EZDialog.Builder builder = new EZDialog.Builder(this);
        // With isForceUpdate equal to 1 the negative button gets empty text and no listener.
        // Together with setCancelable(false), this leaves confirm as the only labelled choice.
        if (newVersionInfo.isForceUpdate == 1) {
            builder.setNegativeButton("", null);
        } else {
            builder.setNegativeButton(getString(R.string.ys_mine_version_update_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.setView(view)
                .setPositiveButton(getString(R.string.ys_mine_version_update_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts before the progress dialog is built, so progress
                        // events can arrive while downloadProgressBar is still null; the handler
                        // skips those events.
                        DownloadApkService.start(SoftwareInfoActivity.this,
                                newVersionInfo.packageUrl, true);
                        downloadDialog = new Dialog(SoftwareInfoActivity.this, R.style.ysCommonDialog);
                        downloadDialog.setContentView(R.layout.dialog_app_update_notice);
                        // Zero decor padding and wrap-content width and height let the dialog take
                        // its size from its own layout.
                        downloadDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                        WindowManager.LayoutParams attributes = downloadDialog.getWindow().getAttributes();
                        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        downloadDialog.getWindow().setAttributes(attributes);
                        downloadProgressBar = downloadDialog.findViewById(R.id.pb_progressbar);
                        // A forced update hides the tip and the OK button, and the dialog below
                        // ignores back presses and outside touches. It then closes only when
                        // progress reaches 100.
                        if (newVersionInfo.isForceUpdate == 1) {
                            downloadDialog.findViewById(R.id.tvDownloadTip).setPadding(0, 0, 0, 0);
                            downloadDialog.findViewById(R.id.tvTip).setVisibility(View.GONE);
                            downloadDialog.findViewById(R.id.btnOk).setVisibility(View.GONE);
                        }
                        downloadDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                            @SingleClick
                            @Override
                            public void onClick(View v) {
                                downloadDialog.dismiss();
                            }
                        });
                        downloadDialog.setCancelable(false);
                        downloadDialog.setCanceledOnTouchOutside(false);
                        downloadDialog.show();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The text check always passes because the number is a constant. ACTION_DIAL opens the dialer
     * with the number filled in and does not place the call.
     */
    private void callServicePhone() {
        String servicePhone = "400–555-0100";
        if (!TextUtils.isEmpty(servicePhone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4005550100"));
            // Starts the dialer in a new task rather than on this activity's stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }


    /**
     * Delivered on the main thread because it updates views. The dialog closes once the bar reads
     * 100, as read back after setProgress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UploadAppEvent(UploadAppEvent appEvent) {
        if (downloadProgressBar != null) {
            downloadProgressBar.setProgress(appEvent.progress);
            if (downloadProgressBar.getProgress() == 100 && downloadDialog != null) {
                downloadDialog.dismiss();
            }
        }
    }


    @Override
    protected void initData() {
        // The resource is a format string; the app's version code fills its placeholder.
        String minSDKVersion = getResources().getString(R.string.ys_mine_version_formate);
        versionCode = AndroidUtil.getVersionCode(this);
        tvVersion.setText(String.format(minSDKVersion, versionCode));

        // Only toggles the upgrade marker. INVISIBLE keeps its space in the row, and on error the
        // marker keeps its layout state.
        VersionApi.queryGrayVersion("910", new Observer<VersionInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(VersionInfo versionInfo) {
                if (versionInfo.hasNewVersion) {
                    viewUpgradeEnable.setVisibility(View.VISIBLE);
                } else {
                    viewUpgradeEnable.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        arrowLeftRight(ysArrow1);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_software;
    }

    @Override
    protected void initView() {
        // Binding must come first, because ysTitleBar and llWelcome are used later in this method.
        ButterKnife.bind(this);
        // Makes the status bar transparent, so content can draw under it; the title bar margin set
        // below makes up for this.
        ImmersionBar.with(SoftwareInfoActivity.this)
                .transparentStatusBar()
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();


        // Found by hand instead of through ButterKnife; click listeners are attached right after.
        bottomIpcView = findViewById(R.id.tv_bottom_ipc);
        serviceTelView = findViewById(R.id.tv_service_tel);
        // The footer text opens the filing website in the in-app web screen.
        bottomIpcView.setOnClickListener(view -> ARouter.getInstance().build("/hybrid/YsWebActivity")
                .withString("URL", "https://beian.miit.gov.cn/")
                .navigation());
        serviceTelView.setOnClickListener(view -> callServicePhone());


        // The upgrade row is hidden when the MMKV entry flag is off, or when a custom_channel
        // string resource exists and equals a fixed channel value.
        if (!MMKVUtil.isShowUpgradeEntry()) {
            llWelcome.setVisibility(View.GONE);
        }
        // getIdentifier returns 0 when the resource does not exist, and the condition checks that
        // before reading the string.
        int identifier2 = getResources().getIdentifier("custom_channel", "string", getPackageName());
        if (identifier2 != 0 && TextUtils.equals(getResources().getString(identifier2), "hik-pda")) {
            llWelcome.setVisibility(View.GONE);
        }


        // The layout params are changed in place to push the title bar below the status bar by its
        // height plus 16dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ysTitleBar.getLayoutParams();
        params.topMargin = StatusBarUtil.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dp_16);


    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    /**
     * Repeats the gray-version query. A newer build opens the update dialog, no newer build shows
     * the "newest" toast, and a failure shows an error toast.
     */
    @OnClick(R2.id.llWelcome)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.llWelcome) {
            VersionApi.queryGrayVersion("910", new Observer<VersionInfo>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(VersionInfo versionInfo) {
                    if (versionInfo.hasNewVersion) {
                        newVersionInfo = versionInfo;
                        showUpdateDialog();
                    } else {
                        showToast(R.string.ys_mine_version_newest);

                    }
                }

                @Override
                public void onError(Throwable e) {
                    showToast("检查更新失败,请稍后重试");
                }

                @Override
                public void onComplete() {
                }
            });

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Comes back from the unknown-sources setting opened by requestInstallPermission.
        // RESULT_OK resumes the install through InstallUtil; any other result shows a toast.
        if (requestCode == InstallUtil.REQUEST_CODE_INSTALL) {
            if (resultCode == RESULT_OK) {
                InstallUtil.getInstance().installApk();
            } else {
                showToast("未打开'安装未知来源'开关,无法安装,请打开后重试");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestInstallPermission(RequestInstallPermissionEvent event) {
        // Only reacts while this screen is the current activity, so another registered screen in
        // the background does not open a second dialog.
        if (LifecycleList.getCurrentActivity() == this) {
            if (null == installPermissionDialog) {
                EZDialog.Builder builder = new EZDialog.Builder(this);
                builder.setMessage(event.title);
                installPermissionDialog = builder
                        .setPositiveButton(getString(R.string.ys_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The package URI makes the setting open for this app only.
                                Uri packageUri = Uri.parse("package:" + SoftwareInfoActivity.this.getPackageName());
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                SoftwareInfoActivity.this.startActivityForResult(intent,InstallUtil.REQUEST_CODE_INSTALL);
                            }
                        })
                        .show();
            } else {
                // Reuses the dialog built earlier and only shows it if it is not already on
                // screen, so repeated events do not stack dialogs.
                if (!installPermissionDialog.isShowing()) {
                    installPermissionDialog.show();
                }
            }
        }
    }
}
