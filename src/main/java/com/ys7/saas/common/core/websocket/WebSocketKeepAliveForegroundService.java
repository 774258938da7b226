/*
 * Runs as a foreground service so the process and its WebSocket stay alive. start picks
 * startForegroundService on Android O and later, and startService before that. onCreate makes the
 * notification channel. Each onStartCommand shows the ongoing notification, checks the connection
 * at once under the given reason, and then restarts a single one-minute check chain. The
 * main-thread handler and checkRunnable are shared by onStartCommand, which schedules the chain,
 * and onDestroy, which ends it.
 */
package com.ys7.saas.common.core.websocket;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.ys7.saas.common.R;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.util.NotificationUtils;
import com.ys7.saas.tools.LogUtils;

/**
 * WebSocket 常驻前台服务：进程在后台时也保持与服务器的 WebSocket 连接，启动时与之后每隔一段时间请
 * {@link WebSocketManager#ensureConnectedFromForegroundService(String)} 检查连接。
 */
public class WebSocketKeepAliveForegroundService extends Service {
    private static final String TAG = "WebSocketKeepAliveFGS";
    private static final String EXTRA_REASON = "reason";
    /**
     * 60000 ms, so one check per minute after the immediate one in onStartCommand.
     */
    static final long CHECK_INTERVAL_MS = 60000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable reposts itself after every run, so once scheduled the chain continues until
     * removeCallbacks drops it.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            ensureConnected("periodic");
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    /**
     * 启动服务，reason 写入保活日志
     */
    public static void start(Context context, String reason) {
        Intent intent = new Intent(context, WebSocketKeepAliveForegroundService.class);
        intent.putExtra(EXTRA_REASON, reason);
        // From O on, a service started with startForegroundService must call startForeground soon
        // after; onStartCommand does so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info(TAG, "[WS-FGS] onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates this sticky service, so the reason becomes
        // "restart". An intent without the extra gives a null reason.
        String reason = intent == null ? "restart" : intent.getStringExtra(EXTRA_REASON);
        LogUtils.info(TAG, "[WS-FGS] onStartCommand reason=" + reason);
        // A failure to go foreground is only logged, so the connection check and the scheduling
        // below still run.
        try {
            startForeground(NotificationUtils.NOTIFICATION_ID_WEBSOCKET_FOREGROUND_SERVICE, createNotification());
        } catch (Exception e) {
            LogUtils.error(TAG, "[WS-FGS] startForeground error", e);
        }
        ensureConnected(reason);
        // Removing first leaves one pending check even after repeated starts; otherwise every
        // start would add a further chain.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null intent handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtils.info(TAG, "[WS-FGS] onDestroy");
        handler.removeCallbacks(checkRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The exception is caught here so that checkRunnable still reaches its postDelayed and the
     * chain does not stop.
     */
    private void ensureConnected(String source) {
        try {
            WebSocketManager.getInstance().ensureConnectedFromForegroundService(source);
        } catch (Exception e) {
            LogUtils.error(TAG, "[WS-FGS] ensureConnected error", e);
        }
    }

    private Notification createNotification() {
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        return new NotificationCompat.Builder(this, NotificationUtils.CHANNEL_ID)
                .setContentTitle(appName)
                .setContentText(getString(R.string.ys_websocket_keep_alive_notification))
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .build();
    }
}
