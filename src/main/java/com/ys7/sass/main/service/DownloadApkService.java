/*
 * Downloads an APK named by a URL in the start intent into the app's private files directory. It
 * reports progress through one notification and through UploadAppEvent posts on EventBus, then
 * hands the file to InstallUtil. onStartCommand runs on the main thread and sets up the
 * notification manager, channel and progress builder before it queues the intent. onHandleIntent
 * then reads those fields on the worker thread, so it depends on that order. If a file with the
 * same name and the same length as the server reports is already present, it is installed without
 * downloading again. start() does nothing while a service of this class is listed as running.
 */
package com.ys7.sass.main.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.event.UploadAppEvent;
import com.ys7.saas.common.core.util.LG;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.MainTabActivity;
import com.ys7.sass.main.util.InstallUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * apk服务
 */
public class DownloadApkService extends IntentService {
    /**
     * Extra keys that start() writes and onHandleIntent reads back.
     */
    private static final String keyUrl = "KEY_URL";
    private static final String keyFlag = "KEY_FLAG";
    private static final String tag = DownloadApkService.class.getSimpleName();
    NotificationManager notificationManager;
    RemoteViews remoteViews;
    Notification notification;
    NotificationCompat.Builder builder;
    /**
     * One notification slot shared by the progress, completion and cancel calls, so the completion
     * notice replaces the progress bar.
     */
    int id = 30001;
    /**
     * Channel created in onStartCommand on Android O and later, and set on both the progress
     * builder and the completion builder.
     */
    String NOTIFICATION_CHANNEL_ID = "com.ys7.remote.control";

    public DownloadApkService() {
        // IntentService uses this name for its worker thread.
        super(tag);
    }

    // Start Android Package to view
    private void installApk(File file) {
        // Builds a view intent with the APK MIME type. From Android N it passes a content URI from
        // the FileProvider authority and grants read permission; before N it passes a file URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = FileProvider.getUriForFile(this, "com.ys7.saas.custom.fileProvider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.startActivity(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The whole download is gated on external storage being mounted, even though the file
            // is written to internal storage; otherwise only the progress notification is removed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = intent.getStringExtra(keyUrl);//获取apk下载路径
                boolean installFlag = intent.getBooleanExtra(keyFlag, false);//是否需要服务安装app
                String fileName = path.substring(path.lastIndexOf("/"));//获取apk文件名
                String filePath = getFilesDir().getAbsolutePath() + "/" + fileName;
                File file = new File(filePath);
                LG.d("begin connection====");
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding makes getContentLength the raw byte count, so it
                // can be compared with the stored file's length below.
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setConnectTimeout(30000);
                conn.connect();
                is = conn.getInputStream();
                int length = conn.getContentLength();
                LG.e("file already exist====:" + file.length());
                LG.e("apk length====:" + length);
                //apk文件已经存在文件存储，直接安装
                if (file.exists() && file.length() == length) {
                    // This branch skips the download, removes the progress bar, posts 100% and
                    // installs whatever installFlag says.
                    notificationManager.cancel(id);
                    EventBus.getDefault().post(new UploadAppEvent(100));
                    InstallUtil.getInstance().setContext(this);
                    InstallUtil.getInstance().setApkPath(filePath);
                    // Both install paths store the APK location under "apk_path" before calling
                    // install.
                    SPUtil.putString("apk_path", filePath);
                    InstallUtil.getInstance().install();
                } else {
                    //apk文件不存在或不完整，删除旧文件
                    file.delete();
                    LG.d("connected file length====" + length);
                    fos = openFileOutput(fileName.replace("/", ""), MODE_PRIVATE);
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    long total = 0;
                    int progress;
                    int before = 0;
                    // Reads in 1 KB chunks. Because total is a long, 100 * total does not overflow
                    // int. Example: with length 2,000,000, after 30 chunks total is 30,720 and
                    // progress is 3,072,000 / 2,000,000 = 1.
                    while ((len1 = is.read(buffer)) != -1) {
                        total += len1; // 取得下载的文件占整个文件的百分比
                        LG.e("download apk==" + 100 * total / length + "%");
                        progress = (int) (100 * total / length);
                        // Updates the notification and posts the event only when the whole percent
                        // rises, so there are at most about 100 updates instead of one per chunk.
                        if (progress - before > 0) {
                            LG.d("更新下载进度");
                            builder.setProgress(100, progress, false);
                            EventBus.getDefault().post(new UploadAppEvent(progress));
                            notification = builder.build();
                            notificationManager.notify(id, notification);
                            before = progress;
                        }
                        fos.write(buffer, 0, len1);  // 写到本地
                    }
                    // Without installFlag the download ends here, with the file saved and no
                    // install step.
                    if (installFlag) {
                        // Replaces the progress notification with a tappable completion one under
                        // the same id. Its intent opens MainTabActivity with the extra "install"
                        // set to true.
                        notificationManager.cancel(id);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getPackageName());
                        notificationBuilder.setContentText("应用下载完成，点击安装")
                                .setContentTitle("更新视讯远程助手应用")
                                .setSmallIcon(R.mipmap.app_logo)
                                .setAutoCancel(true)
                                .setChannelId(NOTIFICATION_CHANNEL_ID);
                        Intent intentMainTabActivity = new Intent(this, MainTabActivity.class);
                        intentMainTabActivity.putExtra("install", true);
                        int requestCode = 0;
                        int flags = 0;
                        // From Android S a PendingIntent must declare its mutability, so the
                        // immutable flag is used there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            flags = PendingIntent.FLAG_IMMUTABLE;
                        } else {
                            flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        }
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                                intentMainTabActivity, flags);
                        notificationBuilder.setContentIntent(pendingIntent);
                        Notification completeNotification = notificationBuilder.build();
                        notificationManager.notify(id, completeNotification);
                        InstallUtil.getInstance().setContext(this);
                        InstallUtil.getInstance().setApkPath(filePath);
                        SPUtil.putString("apk_path", filePath);
                        InstallUtil.getInstance().install();
                        // Broadcasts the package name plus ".downloadComplete" after install has
                        // been started.
                        Intent intentService = new Intent(getPackageName() + ".downloadComplete");
                        sendBroadcast(intentService);
                    }
                }
            } else {
                notificationManager.cancel(id);
            }
        } catch (final Exception e) {
            // This runs on the worker thread, so the Toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "安装包下载失败，请检查网络状态", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            LG.e("download failed===");
            notificationManager.cancel(id);
        } finally {
            // fos stays null on the already-downloaded path, so each stream is closed only if it
            // was opened.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs for every start request before the intent is queued. It creates the fields that
        // onHandleIntent uses later on its worker thread.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "app下载服务", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        builder = new NotificationCompat.Builder(this, getPackageName());
        builder.setContentText("正在为你下载视讯远程助手最新版")
                .setContentTitle("更新视讯远程助手应用")
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_VIBRATE)//设置默认震动
                .setPriority(NotificationCompat.PRIORITY_MAX)//设置优先级
                .setOnlyAlertOnce(true)//设置只提醒一次
                .setAutoCancel(true)//设置自动取消
                .setProgress(100, 0, false)//进度条
                .setSmallIcon(R.mipmap.app_logo);
        notification = builder.build();
        // Assigning flags replaces the flags the builder set with FLAG_ONGOING_EVENT alone, which
        // keeps this first notice from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;//常驻通知
        notificationManager.notify(id, notification);
        // The superclass call queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    public static void start(Activity activity, String url, boolean installFlag) {
        // Prevents a second download from being queued while one is active.
        if (isServiceRunning()) {
            return;
        }
        Intent intent = new Intent(activity, DownloadApkService.class);
        intent.putExtra(keyUrl, url);
        intent.putExtra(keyFlag, installFlag);
        activity.startService(intent);
    }

    /**
     * 判断当前服务是否存在
     */
    private static boolean isServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager)
                    YsCoreSDK.getInstance().getContext().getSystemService(Activity.ACTIVITY_SERVICE);
            // Compares each running service's class name with this class. An empty list, no match,
            // or any exception all count as not running.
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services.size() <= 0) {
                return false;
            }
            for (int i = 0; i < services.size(); ++i) {
                ActivityManager.RunningServiceInfo info = services.get(i);
                if (DownloadApkService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
