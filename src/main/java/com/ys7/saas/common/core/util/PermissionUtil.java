/*
 * Runs runtime-permission requests through a short-lived activity and reports the outcome to a
 * callback. A static request first checks the permissions. If any is missing, it registers a
 * one-shot local broadcast receiver and then starts this class with the permissions and tip text
 * as extras. The activity shows a tip view and asks the system. On the result it broadcasts
 * success, broadcasts the still-denied permissions, or, when no requested permission may show a
 * rationale, opens a dialog that leads to app settings and asks again on return. The receiver maps
 * the broadcast to onGranted or onDenied.
 */
package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.core.ui.widget.TopDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PermissionUtil extends AppCompatActivity {
    public static final String INTENT_KEY_PERMISSIONS = "INTENT_KEY_PERMISSIONS";
    public static final String INTENT_KEY_PERMISSION_TIPS = "INTENT_KEY_PERMISSION_TIPS";
    public static final String INTENT_KEY_PERMISSION_DESC = "INTENT_KEY_PERMISSION_DESC";
    public static final String ACTION_REQUEST_PERMISSION = "ACTION_REQUEST_PERMISSION";
    public static final String KEY_IS_GRANTED = "KEY_IS_GRANTED";
    public static final String KEY_DENIED_LIST = "KEY_DENIED_LIST";

    /**
     * Read from the launching intent in onCreate and reused for every re-request and for the final
     * denied check.
     */
    private ArrayList<String> permissionList;
    private EZDialog alertDialog;
    private String tips;
    /**
     * Set when the settings page is opened and consumed once in onResume, so only a return from
     * settings triggers a new request.
     */
    private boolean checkPermissionAfterJumpToSettingsPage = false;

    public static void requestPermissions(Context context, String[] permissionArr, @NonNull String permissionTips, @NonNull String permissionDesc, @NonNull OnPermissionsCallback callback) {
        // Below Android 6.0 permissions are granted at install, so success is reported without
        // checking. An empty array passes the check and also reports success at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isPermissionsGranted(context, permissionArr)) {
                callback.onGranted();
                return;
            }
            startPermissionRequestActivity(context, permissionArr, permissionTips, permissionDesc, callback);
        } else {
            /* 版本小于6.0，默认权限开启 */
            callback.onGranted();
        }
    }

    /**
     * 请求单个权限，permission是Manifest.permission中定义的类型
     * @param context 上下文
     * @param permission 权限类型
     * @param permissionTips 权限声明文字
     * @param permissionDesc 权限描述文字
     * @param callback 用于操作结果的处理
     */
    public static void requestPermission(Context context, String permission, @NonNull String permissionTips, @NonNull String permissionDesc, @NonNull OnPermissionCallback callback) {
        // The wrapper drops the denied list, because a single permission can only be the one
        // requested. It keeps the default onPreRequest, so the request starts at once.
        requestPermissions(context, new String[]{permission}, permissionTips, permissionDesc, new OnPermissionsCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                callback.onDenied();
            }
        });
    }

    private static boolean isPermissionsGranted(Context context, String[] permissionArr) {
        for (String permission : permissionArr) {
            // Stops at the first missing permission. For example, with CAMERA granted and
            // RECORD_AUDIO not, the result is false and all permissions in the array are requested
            // again, including CAMERA.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                /* 只要有一个权限没授权 */
                return false;
            }
        }
        /* 所有权限都已授权 */
        return true;
    }

    private static void startPermissionRequestActivity(Context context, String[] permissionArr, @NotNull String permissionTips, @NonNull String permissionDesc, @NotNull OnPermissionsCallback callback) {
        // Registering the receiver and starting the activity both happen inside the runnable. If
        // an onPreRequest override never runs it, no request is made and the callback never fires.
        callback.onPreRequest(new Runnable() {
            @Override
            public void run() {
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregisters on the first broadcast, so each request gets exactly one
                        // answer and the receiver is not leaked.
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                        boolean isGranted = intent.getBooleanExtra(KEY_IS_GRANTED, false);
                        if (isGranted) {
                            callback.onGranted();
                        } else {
                            callback.onDenied(intent.getStringArrayListExtra(PermissionUtil.KEY_DENIED_LIST));
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(ACTION_REQUEST_PERMISSION);
                // Registered before the activity starts, so the result broadcast cannot arrive
                // before anyone listens.
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

                boolean isFromActivity = context instanceof Activity;

                Intent intent = new Intent(context, PermissionUtil.class);
                ArrayList<String> permissions = new ArrayList<>(permissionArr.length);
                permissions.addAll(Arrays.asList(permissionArr));
                intent.putStringArrayListExtra(INTENT_KEY_PERMISSIONS, permissions);
                intent.putExtra(INTENT_KEY_PERMISSION_TIPS, permissionTips);
                intent.putExtra(INTENT_KEY_PERMISSION_DESC, permissionDesc);
                if (!isFromActivity) {
                    // Starting an activity from a non-Activity context without
                    // FLAG_ACTIVITY_NEW_TASK throws, so service or application contexts need this
                    // flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                if (isFromActivity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * 使用该对象只处理单个权限
     */
    public interface OnPermissionCallback {
        void onGranted();

        void onDenied();

        /**
         * 申请权限前执行，比如展示权限申请的dialog弹窗
         * @param runnable 执行权限申请时调用，否则权限申请的页面可能不显示
         */
        default void onPreRequest(Runnable runnable) {
            // Runs the request immediately when no pre-request UI is needed.
            runnable.run();
        }
    }

    /**
     * 使用该对象可处理多个权限
     */
    public interface OnPermissionsCallback {
        void onGranted();

        void onDenied(List<String> deniedPermissionList);

        /**
         * 申请权限前执行，比如展示权限申请的dialog弹窗
         * @param runnable 执行权限申请时调用，否则权限申请的页面可能不显示
         */
        default void onPreRequest(Runnable runnable) {
            runnable.run();
        }
    }

    private TopDialog topDialog;

    @Override
    public void finish() {
        super.finish();
        /* 去除页面消失动画 */
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionList = getIntent().getStringArrayListExtra(INTENT_KEY_PERMISSIONS);
        tips = getIntent().getStringExtra(INTENT_KEY_PERMISSION_TIPS);
        doRequestPermissions();
    }

    private void doRequestPermissions() {
        String[] permissionArr = new String[permissionList.size()];
        permissionList.toArray(permissionArr);
        // The tip view is shown before the system dialog and stays up until a result path
        // dismisses it.
        showTipsView(tips);
        ActivityCompat.requestPermissions(PermissionUtil.this, permissionArr, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false when grantResults is empty, as happens when the system request is
        // interrupted, so that case is treated as a failure.
        boolean isAllGranted = grantResults.length > 0;
        /* 权限申请结果 */
        ArrayList<String> deniedPermissionList = new ArrayList<>(permissions.length);
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is index-aligned with permissions, so each denied entry is matched to
            // its name.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissionList.add(permissions[i]);
                isAllGranted = false;
            }
        }

        if (isAllGranted) {
            /* 权限申请成功 */
            dismissTipsView();
            Intent intent = new Intent(ACTION_REQUEST_PERMISSION);
            intent.putExtra(KEY_IS_GRANTED, true);
            // On success the denied list is sent empty, so receivers never get null here.
            intent.putStringArrayListExtra(KEY_DENIED_LIST, deniedPermissionList);
            intent.setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else {
            boolean shouldShowApplyPermissionDialog = canApplyPermission();
            // A false rationale for every requested permission after a denial usually means the
            // user chose not to be asked again. A new request would be refused silently, so the
            // dialog leads to settings instead. If any permission can still show a rationale, or
            // the result was empty, the request fails here.
            if (!shouldShowApplyPermissionDialog && grantResults.length > 0) {
                /* 被拒绝的权限都不能再次申请，引导用户前往设置开启 */
                showExplanationDialog(shouldShowApplyPermissionDialog);
            } else {
                /* 用户拒绝了权限申请 */
                dismissTipsView();
                performRequestFail();
            }
        }
    }

    private void dismissTipsView(){
        // Clears the reference, so a later call does nothing until showTipsView creates a new
        // dialog.
        if(topDialog != null && topDialog.isShowing()){
            topDialog.dismiss();
            topDialog = null;
        }
    }

    /**
     * 执行权限申请失败时的操作
     */
    private void performRequestFail() {
        ArrayList<String> currentDeniedPermissionList = new ArrayList<>();
        // Checks the live grant state rather than the last result arrays, so it is also correct
        // after a return from settings, where only some permissions may have been enabled.
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                /* 没有授权的权限列表 */
                currentDeniedPermissionList.add(permission);
            }
        }
        Intent intent = new Intent(ACTION_REQUEST_PERMISSION);
        intent.putExtra(KEY_IS_GRANTED, false);
        intent.putExtra(KEY_DENIED_LIST, currentDeniedPermissionList);
        intent.setPackage(getPackageName());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * 是否可以继续申请操作
     */
    private boolean canApplyPermission() {
        for (String permission : permissionList) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示引导弹窗
     */
    private void showExplanationDialog(boolean shouldShowApplyPermissionDialog) {
        // Type 0 asks the system again and type 1 opens the settings page; the button label is
        // chosen from the same value.
        final int type = shouldShowApplyPermissionDialog ? 0 : 1;
        if (alertDialog == null) {
            String positiveText = type == 1 ? "前往设置" : "同意授权";
                // The dialog is not cancelable, so the user has to press a button, and each button
                // leads either to a new request or settings visit or to a failure broadcast. The
                // positive button clears alertDialog so a later denial builds a fresh dialog.
                alertDialog = new EZDialog.Builder(PermissionUtil.this)
                        .setTitle("权限申请")
                        .setMessage(tips)
                        .setCancelable(false)
                        .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissTipsView();
                                if (type == 0) {
                                    doRequestPermissions();
                                } else {
                                    jumpToSystemSettingPage();
                                }
                                alertDialog = null;
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissTipsView();
                                performRequestFail();
                            }
                        }).create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * 跳转至设置页面授予指定的权限
     */
    private void jumpToSystemSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // resolveActivity returns null when no activity handles the app-details page, and then the
        // general application settings list is opened instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
        }
        // Set after leaving for settings, so the next onResume, when the user comes back, requests
        // again and reaches a result path.
        checkPermissionAfterJumpToSettingsPage = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 从系统设置页面返回，再次申请权限 */
        if (checkPermissionAfterJumpToSettingsPage) {
            // Cleared before requesting, because the system permission dialog pauses and resumes
            // this activity, and a still-set flag would request again on every resume.
            checkPermissionAfterJumpToSettingsPage = false;
            doRequestPermissions();
        }
    }

    private void showTipsView(String tips){
        // The tip view shows the caller's tips with a fixed resource string as the second text.
        topDialog = TopDialog.show(this, tips, getResources().getString(com.ys7.saas.common.R.string.permission_storage_desc));
    }
}
