/*
 * Posts and cancels notifications on one high-importance channel whose id is CHANNEL_ID.
 * createNotificationChannel registers that channel with the system. showNotification builds a
 * big-text notification on it and posts it under a caller-chosen id, and cancelNotification
 * removes it by the same id. The channel must be registered before showNotification is used,
 * because on Android 8.0 and later a notification posted to an unregistered channel is not shown.
 */
package com.ys7.saas.common.core.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.ys7.saas.common.R;
import com.ys7.saas.tools.LogUtils;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    public static void createNotificationChannel(Context context) {
        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up. Calling this
        // again with the same id does not reset importance the user has changed, because the
        // system keeps those settings for an existing channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("远程控制相关通知");
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    public static void showNotification(Context context, String title, String content,PendingIntent pendingIntent, int notificationId) {
        // BigTextStyle lets long content expand past one line. setPriority only takes effect below
        // Android 8.0, where channels do not exist, and setOngoing(false) lets the user swipe the
        // notification away.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content))
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Posting again under an id that is already showing replaces that notification instead
            // of adding a second one.
            manager.notify(notificationId, notification);
        }
    }

    /**
     * 取消通知
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null) {
            manager.cancel(notificationId);
            LogUtils.d(TAG, "Remote control notification canceled,notificationId:" + notificationId);
        }
    }

    /**
     * Ids must stay distinct, since two kinds of notification sharing an id would replace each
     * other.
     */
    public static final int NOTIFICATION_ID_FOREGROUND_SERVICE = 10002;
    public static final int NOTIFICATION_ID_WEBSOCKET_FOREGROUND_SERVICE = 10006;
    /**
     * 远程控制-未设置密码
     */
    public static final int NOTIFICATION_ID_REMOTE_CONTROL_NO_PWD = 10001;
    /**
     * 远程控制-已设置密码
     */
    public static final int NOTIFICATION_ID_REMOTE_CONTROL_HAS_PWD = 10003;
    /**
     * 远程控制-申请录音权限
     */
    public static final int NOTIFICATION_ID_REMOTE_CONTROL_REQUEST_RECORD_PERMISSION = 10004;
    /**
     * 远程控制-新消息
     */
    public static final int NOTIFICATION_ID_REMOTE_CONTROL_NEW_MESSAGE = 10005;
    private static final String CHANNEL_NAME = "远程控制通知";
    public static final String CHANNEL_ID = "com.ys7.remote.control";


}
