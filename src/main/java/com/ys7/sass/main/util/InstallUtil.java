package com.ys7.sass.main.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ys7.saas.common.core.event.RequestInstallPermissionEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Installs the downloaded update package. Where the app may not install packages yet (Android 8
 * and later), install asks the foreground screen, through RequestInstallPermissionEvent, to open
 * the unknown-sources setting; that screen calls installApk when it comes back with RESULT_OK.
 */
public class InstallUtil {

    /** Request code of the unknown-sources setting page. */
    public static final int REQUEST_CODE_INSTALL = 10086;

    private static final InstallUtil INSTANCE = new InstallUtil();

    private Context context;
    private String apkPath;

    private InstallUtil() {
    }

    public static InstallUtil getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void install() {
        if (context == null || apkPath == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            EventBus.getDefault().post(new RequestInstallPermissionEvent("安装应用需要打开'安装未知来源'权限，请去设置中开启"));
            return;
        }
        installApk();
    }

    /**
     * Opens the system installer on the package.
     */
    public void installApk() {
        if (context == null || apkPath == null) {
            return;
        }
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.ys7.saas.custom.fileProvider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
