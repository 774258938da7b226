/*
 * Adds a launcher shortcut that opens ShortCutActivity with the app id in the APP_DATA_ID extra,
 * by one of two routes. createPinnedShortcut, API 26 and up, registers a receiver for a
 * package-scoped callback action and, when the launcher supports pinning, asks
 * ShortcutManagerCompat to show the system pin prompt with that action as its success callback.
 * createLegacyShortcut instead sends the launcher install-shortcut broadcast carrying the target
 * intent, name and bitmap icon. Each route that issues a request then shows the same notice dialog
 * through showShortcutFailDialog.
 */
package com.ys7.saas.hybird.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.http.response.workbench.AppDataBean;
import com.ys7.saas.hybird.R;

public class ShortCutUtil {
    /**
     * Package-private so ShortCutUtil$1 logs under the same tag.
     */
    static String logTag = "ShortCutUtil";

    /**
     * 固定快捷方式（收藏）
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createPinnedShortcut(final Context context, AppDataBean appDataBean, Bitmap bitmap) {
        //判断当前设备是否支持固定快捷方式
        boolean isRequestPinShortcutSupported = ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        Log.i(logTag, "启动器是否支持固定快捷方式: " + isRequestPinShortcutSupported);
        //注册广播接收器
        ShortCutUtil$1 mPinItemRequestReceive = new ShortCutUtil$1();
        //成功创建快捷方式的的回调
        IntentFilter orderFilter = new IntentFilter("com.deniu.shortcut.create");
        // The overload with an export flag exists from API 33; RECEIVER_NOT_EXPORTED lets only
        // this app's own broadcasts reach the receiver, which fits the package-scoped callback
        // intent built below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(mPinItemRequestReceive, orderFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(mPinItemRequestReceive, orderFilter);
        }

        // When pinning is unsupported, the method returns without a prompt or a dialog.
        if (isRequestPinShortcutSupported) {
            Intent shortcutInfoIntent = new Intent();
            shortcutInfoIntent.setComponent(new ComponentName(context.getPackageName(), "com.ys7.enterprise.ui.ShortCutActivity"));
            shortcutInfoIntent.putExtra("APP_DATA_ID", appDataBean.appId);
            shortcutInfoIntent.setAction(Intent.ACTION_VIEW);

            // The app name serves as the shortcut id as well as both labels, so two apps with the
            // same name map to the same shortcut id.
            ShortcutInfoCompat pinShortcutInfo = new ShortcutInfoCompat.Builder(context, appDataBean.appName)
                    .setIcon(IconCompat.createWithBitmap(bitmap))
                    .setShortLabel(appDataBean.appName)
                    .setLongLabel(appDataBean.appName)
                    .setIntent(shortcutInfoIntent) // !!! intent's action must be set on oreo
                    .build();
            // Uses the same action as the receiver's filter, and setPackage keeps the broadcast
            // inside this app, so the not-exported receiver can get it.
            Intent pinnedShortcutCallbackIntent = new Intent("com.deniu.shortcut.create");
            pinnedShortcutCallbackIntent.setPackage(context.getPackageName());
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is used
            // there; older versions use FLAG_UPDATE_CURRENT, which refreshes the extras of an
            // existing matching PendingIntent with request code 0.
            PendingIntent successCallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getBroadcast(context, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //弹出固定快捷方式的弹窗，系统界面
            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo, successCallback.getIntentSender());
            // Shown as soon as requestPinShortcut returns, without waiting for the user's choice
            // in the system prompt.
            showShortcutFailDialog(context);
        }
    }

    /**
     * Works on any API level, but the launcher gives no result back for this broadcast, so the
     * method cannot tell whether a shortcut was added and ends with the notice dialog.
     */
    public static void createLegacyShortcut(Context context, AppDataBean appDataBean, Bitmap bitmap) {
        //创建跳转到 ShortCutActivity 的意图
        final Intent shortcutInfoIntent = new Intent();
        shortcutInfoIntent.setComponent(new ComponentName(context.getPackageName(), "com.ys7.enterprise.ui.ShortCutActivity"));
        shortcutInfoIntent.putExtra("APP_DATA_ID", appDataBean.appId);
        //创建搭载启动信息的意图
        final Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutInfoIntent);//设置跳转
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appDataBean.appName);//设置名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // With duplicate set to false, the launcher is asked not to add a second shortcut with the
        // same name.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcutIntent);
        showShortcutFailDialog(context);
    }



    /**
     * The message comes from the SDK's global context resources, while the dialog itself is built
     * on the passed context, which therefore must be able to host a dialog window.
     */
    private static void showShortcutFailDialog(Context context) {
        new EZDialog.Builder(context).setTitle("已尝试添加到桌面")
                .setMessage(YsCoreSDK.getInstance().getContext().getResources().getString(R.string.notice_permission_shotcut_fail))
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


}
