/*
 * Startup step that checks permissions at most once per 24 hours. If they are missing, it shows a
 * rationale dialog and then requests them through PermissionHelper. Every path, whether granted,
 * denied or declined, ends in startNext, so the chain always continues. Because it turns off
 * auto-chaining, it can wait for dialogs and the permission result. The hosting activity must
 * forward its permission results to onPermissionsResult, or the request callbacks never fire.
 */
package com.ys7.sass.main.init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.util.PermissionHelper;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.ui.WelcomeActivity;

@Deprecated
public class ApplyPermissionAction extends AbsAction {

    /**
     * The activity's permission result must carry this same code for PermissionHelper to match it.
     */
    public static final int REQUEST_CODE = 3;

    private PermissionHelper permissionHelper;
    private final String[] permissions = new String[]{};
    private final Context context;

    public ApplyPermissionAction(final Context context) {
        this.context = context;
        // Stops start from advancing before the dialogs or permission result resolve.
        setChainNext(false);
    }

    @Override
    public void execute() {
        checkPermissions();
    }

    private void showSettingsDialog() {
        new EZDialog.Builder(context)
                .setTitle("")
                .setMessage("您可以自行在\"设置-应用管理\"，打开权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only continues the chain; no settings screen is opened here.
                        startNext();
                    }
                })
                .setCancelable(false).create().show();
    }

    private void showRationaleDialog() {
        new EZDialog.Builder(context)
                .setTitle("")
                .setMessage("我们需要申请设备信息权限，将用于设备标记以及账号安全绑定")
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining skips the request and goes to the settings hint, which also
                        // continues.
                        showSettingsDialog();
                    }
                })
                .setCancelable(false).create().show();
    }

    private void requestPermissions() {
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                startNext();
            }

            @Override
            public void onPermissionDenied() {
                ((WelcomeActivity) context).showToast("缺少权限，使用可能会有异常");
                startNext();
            }

            @Override
            public void onPermissionDeniedBySystem() {
                ((WelcomeActivity) context).showToast("缺少权限，使用可能会有异常");
                startNext();
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermissions) {
            }
        });
    }

    // Checks permissions at most once a day
    private void checkPermissions() {
        // The window is 86,400,000 ms. The timestamp is saved before the outcome is known, so a
        // check at T followed by a launch at T+23h goes straight on, even if permission was
        // denied.
        if (System.currentTimeMillis() - SPUtil.getLong("check_permission_time", 0L) > (1000 * 60 * 60 * 24)) {
            // Requires the context to be an Activity.
            permissionHelper = new PermissionHelper((Activity) context, permissions, REQUEST_CODE);
            boolean allGranted = permissionHelper.checkSelfPermission(permissions);
            SPUtil.putLong("check_permission_time", System.currentTimeMillis());
            if (allGranted) {
                startNext();
            } else {
                showRationaleDialog();
            }
        } else {
            startNext();
        }
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper stays null when the daily window skipped the check, and then results are
        // ignored.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
