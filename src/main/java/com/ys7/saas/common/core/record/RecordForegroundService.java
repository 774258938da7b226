/*
 * Runs a foreground service that captures the screen through MediaProjection, encodes it to H.264
 * with MediaCodec and hands each encoded frame to RemoteControlledManager. startRecording gets the
 * projection from the stored resultCode and data extras, sizes the frame from the real display
 * metrics and DevicePerformance, and configures a surface-input encoder. It then points a
 * VirtualDisplay at an EGLRender surface that draws into the encoder's input surface. After each
 * rendered frame, tryEncodeVideo drains the encoder, and processVideoOutputBuffer rebases
 * timestamps, puts the saved SPS/PPS in front of key frames and calls the frame listener. The
 * mIsRecording flag gates every encode path, orientation flips rebuild the encoder, and start or
 * restart failures tear everything down and post RecordServiceStopBySystemEvent.
 */
package com.ys7.saas.common.core.record;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.ys7.saas.common.R;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.event.RecordServiceStopBySystemEvent;
import com.ys7.saas.common.core.event.SensitiveAppOpenStatusEvent;
import com.ys7.saas.common.core.record.glec.EGLRender;
import com.ys7.saas.common.core.util.DevicePerformance;
import com.ys7.saas.common.core.util.NotificationUtils;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements RemoteControlledManager.RemoteControlledListener so the manager can stop the
 * recording and ask for key frames. startRecording adds this service as a listener, and
 * stopRecording and onDestroy remove it.
 */
public class RecordForegroundService extends Service implements RemoteControlledManager.RemoteControlledListener {
    private static final String TAG = RecordForegroundService.class.getSimpleName();

    // 视频编码参数配置
    private static final int VIDEO_FRAME_RATE = 10; // 帧率
    /**
     * Expected gap between frames at the 10 fps constant: 1,000,000 / 10 = 100,000 microseconds.
     * processVideoOutputBuffer uses it to repair presentation times that go backwards, repeat or
     * jump.
     */
    private static final long VIDEO_FRAME_INTERVAL_US = 1000000 / VIDEO_FRAME_RATE; // 帧间隔（微秒）

    /**
     * Last codec-config buffer (SPS/PPS) from the encoder. It is copied in front of each buffer
     * flagged exactly as a key frame, so that frame can be decoded on its own.
     */
    private byte[] mSpsPps;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjection mMediaProjection;

    // 编码回调接口
    private RecordFrameDataListener mFrameListener = null;
    /**
     * Gate for all encoding paths: tryEncodeVideo, the polling runnable and
     * handleOrientationChange return early while it is false. Stop and restart clear it before
     * they tear the encoder down.
     */
    private boolean mIsRecording = false;

    /**
     * Wall-clock milliseconds at which the projection was acquired. MediaProjectionCallback
     * ignores an onStop that arrives within 2 s of it.
     */
    private long startRecordingTime = 0;
    // 视频编码相关
    private MediaCodec mVideoEncoder;

    private HandlerThread mVideoEncodeThread;
    private Handler mVideoEncodeHandler;
    /**
     * Orientation that the frame size is built for. handleOrientationChange flips it and
     * initFrameSize reads it.
     */
    private boolean mPortrait = true;
    private int mVideoTrackIndex = -1;
    private boolean mMuxerStarted = false;
    /**
     * Encoder PTS of the first non-empty buffer, or -1 until one arrives. Later PTS are rebased
     * against it, so each session starts at 0.
     */
    private long mFirstVideoPts = -1;
    /**
     * Last rebased PTS in microseconds. The monotonic checks use it, and so do getCurrentDuration
     * and getVideoStats.
     */
    private long mLastVideoPts = 0;
    /**
     * Wall-clock milliseconds, set at each drain attempt and after each delivered frame. The next
     * callback timestamp is nudged forward by 1 ms when it would equal this value.
     */
    private long mLastFrameTimeStamp = 0;

    // 广播接收器用于监听方向变化
    private final BroadcastReceiver mOrientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                LogUtils.info(TAG, "handleOrientationChange onReceive = " + intent.getAction());
                handleOrientationChange();
            }
        }
    };

    /**
     * Count of delivered non-empty buffers since the last resetTimestampState. It is reported by
     * getVideoStats.
     */
    private int mVideoFrameCount = 0;

    /**
     * Selects the first attempt in createVideoEncoder. createVirtualDisplay sets it to false when
     * the input surface cannot be created, and nothing in this class sets it back to true, so
     * later setups go straight to the preference search.
     */
    private boolean mUseSystemDefaultEncoder = true; // 是否使用系统默认编码器

    /**
     * Projection grant read from the start intent extras. It is kept so startRecording and
     * restartRecording can request a projection again.
     */
    private int resultCode;
    private Intent data;
    /**
     * Encoder and virtual display size in the current orientation, produced by initFrameSize.
     */
    private int width;
    private int height;
    /**
     * Display density in dpi from the real metrics, passed to the virtual display.
     */
    private int density;
    /**
     * Set only when createInputSurface succeeds. startRecording reads it to decide whether to
     * rebuild the encoder once.
     */
    private boolean isVideoEncoderReady;
    private MediaProjectionCallback mediaProjectionCallback;

    /**
     * Timestamped file path computed on each startRecording.
     */
    private String mOutputPath;

    private File outputFile;
    FileOutputStream outputStream;

    /**
     * Display size arranged portrait-first, so the short side is the width when the metrics match
     * the current configuration. It is the input to DevicePerformance.getResolution and is also
     * logged.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Binder for same-process binding: getService returns this service instance, so callers can
     * call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public RecordForegroundService getService() {
            return RecordForegroundService.this;
        }

    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Created in createVirtualDisplay for each new encoder. It receives the virtual display's
     * frames, applies the blur radius, draws into the encoder input surface and then calls
     * onUpdate.
     */
    private EGLRender mEGLRender;

    /**
     * Compares the manufacturer case-insensitively with "samsung". The model is only logged.
     */
    public static boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        String model = PrivacyMethod.model();
        LogUtils.debug(TAG, " isSamsungDevice manufacturer = " + manufacturer + ", model = " + model);
        return "samsung".equalsIgnoreCase(manufacturer);
    }

    /**
     * Returns false, so the branches for this case in startRecording and restartRecording are not
     * taken.
     */
    public static boolean isXiaomi() {
        return false;
    }

    private void startForegroundService() {
    }

    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.debug(TAG, "RecordForegroundService===>onCreate");
        // The channel has to exist before startRecording posts the foreground notification on it.
        // The encode thread is created once here and reused by every recording in this service
        // instance.
        NotificationUtils.createNotificationChannel(this);
        EventBus.getDefault().register(this);
        registerOrientationChangeListener(); // 注册方向监听
        setupEncodeThreads();
        mediaProjectionCallback = new MediaProjectionCallback();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(TAG, "RecordForegroundService===>onStartCommand");
        // A null intent skips recording. START_NOT_STICKY tells the system not to recreate the
        // service after it is killed.
        if (intent != null) {
            resultCode = intent.getIntExtra("resultCode", -1);
            data = intent.getParcelableExtra("data");
            startRecording();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRegisterSuccess() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "Record service stopped:RecordForegroundService onDestroy");
        // Both unregistrations share one try, so an exception from unregisterReceiver also skips
        // the EventBus unregister.
        try {
            unregisterReceiver(mOrientationReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            LogUtils.debug(TAG, "Error unregistering receiver", e);
        }
        // stopRecording keeps the encode thread alive. The releaseResources(true) that follows
        // quits that thread and waits up to 2 s, and only then are the virtual display and
        // projection released.
        stopRecording();
        releaseResources(true);
        RemoteControlledManager.getInstance().removeListener(this);
        releaseProjectionResources();
        super.onDestroy();
    }

    /**
     * startRecording replaces this listener with RemoteControlledManager, and releaseResources
     * sets it to null, so a listener set here lasts only until the next start or stop.
     */
    public void setFrameDataListener(RecordFrameDataListener listener) {
        mFrameListener = listener;
    }

    @Override
    public void startRecord() {
    }

    /**
     * Called by RemoteControlledManager to end the capture. It does not stop the service itself.
     */
    @Override
    public void stopRecord() {
        stopRecording();
    }

    /**
     * Sets up the whole pipeline in a fixed order: foreground state, projection, frame size,
     * encoder, input surface, virtual display, encoder start, then the render loop. Any exception
     * goes to handleRecordException, which tears down whatever was built.
     */
    public void startRecording() {
        // Repeat calls, including a second start intent, do nothing while recording is active.
        if (mIsRecording) {
            LogUtils.debug(TAG, "startRecording already recording");
            return;
        }
        try {
            RemoteControlledManager.getInstance().addListener(this);
            // Foreground state is entered before the projection is requested. The notification
            // uses the channel created in onCreate.
            startForeground(10002, createRecordingNotification());
            if (isXiaomi()) {
                releaseVirtualDisplayOnly();
            }
            // Timestamps restart here, so the first buffer of this session becomes PTS 0.
            resetTimestampState();
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // An existing projection is reused, so the 2 s grace window in MediaProjectionCallback
            // is measured from the first acquisition only.
            if (mMediaProjection == null) {
                mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
                if (mMediaProjection == null) {
                    // A null projection means the stored grant could not be used. The catch then
                    // shows the permission toast, because mMediaProjection is still null.
                    throw new Exception("录屏权限失效");
                }
                mMediaProjection.registerCallback(mediaProjectionCallback, null);
                this.startRecordingTime = System.currentTimeMillis();
            }

            // 初始化输出路径
            mOutputPath = getOutputFilePath();

            // The frame size must be known before setupVideoEncoder builds the MediaFormat and
            // before createVirtualDisplay sizes the display.
            initFrameSize();

            logDeviceInfo();
            setupVideoEncoder();
            createVirtualDisplay();
            // If createInputSurface failed, createVirtualDisplay set mUseSystemDefaultEncoder to
            // false and returned early. The encoder is then released and rebuilt once through the
            // preference search, and a second failure throws into the catch.
            if (!isVideoEncoderReady) {
                mVideoEncoder.release();
                setupVideoEncoder();
                createVirtualDisplay();
            }
            // The encoder is started only after its input surface exists: MediaCodec needs
            // createInputSurface between configure and start.
            mVideoEncoder.start();
            mIsRecording = true;
            LogUtils.debug(TAG, "startRecording...");
            // Restores the blur if a sensitive app was open at the last report. This must come
            // after createVirtualDisplay, because changeBlurRadius does nothing until an EGLRender
            // exists.
            if (MMKVUtil.getLastSensitiveAppIsOpenStatus()) {
                changeBlurRadius(true);
            }
            // Encoded frames from this session go to RemoteControlledManager, whatever was set
            // through setFrameDataListener.
            mFrameListener = RemoteControlledManager.getInstance();
            startVideoEncodeLoop();
            startForegroundService();
        } catch (Exception e) {
            LogUtils.debug(TAG, "Failed to start recording", e);
            handleRecordException();
        }
    }

    /**
     * Asks the running encoder to emit a sync (key) frame as soon as possible. The frame arrives
     * through the normal drain and gets SPS/PPS in front of it.
     */
    private void requestFrameData() {
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 1);
        mVideoEncoder.setParameters(params);
    }

    /**
     * Common failure path for start and restart. It shows a toast chosen by whether a projection
     * was obtained, releases the encoder and projection, leaves foreground state and posts the
     * stop event. Finally it stops the service and tells RemoteControlledManager.
     */
    private void handleRecordException() {
        if (mMediaProjection == null) {
            ToastUtils.toast("录屏权限失效，请重新授权");
        } else {
            ToastUtils.toast("启动屏幕共享失败，请重试");
        }
        stopRecording();
        // false keeps the encode thread; the thread is quit only in onDestroy.
        releaseResources(false);
        releaseProjectionResources();
        try {
            this.stopForeground(true);
        } catch (Exception e) {
            LogUtils.debug(TAG, "stopForeground error", e);
        }
        notifyRecordServiceStoppedOnce("startRecording");
        stopSelf();
        RemoteControlledManager.getInstance().stopByService();
    }

    /**
     * Releases the virtual display before stopping the projection that owns it. Both fields end up
     * null, so the next startRecording acquires a fresh projection from the stored grant.
     */
    private void releaseProjectionResources() {
        if (mVirtualDisplay != null) {
            try {
                mVirtualDisplay.release();
            } catch (Exception e) {
                LogUtils.debug(TAG, "release virtual display error", e);
            }
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            try {
                mMediaProjection.stop();
            } catch (Exception e) {
                LogUtils.debug(TAG, "stop media projection error", e);
            }
            mMediaProjection = null;
        }
    }

    /**
     * Drops only the virtual display and keeps the projection, so createVirtualDisplay will create
     * a new display rather than resize the old one.
     */
    private void releaseVirtualDisplayOnly() {
        if (mVirtualDisplay != null) {
            try {
                mVirtualDisplay.release();
            } catch (Exception e) {
                LogUtils.debug(TAG, "release virtual display error", e);
            }
            mVirtualDisplay = null;
        }
    }

    /**
     * Called at each start so that rebasing and the stats begin again from zero.
     */
    private void resetTimestampState() {
        mFirstVideoPts = -1;
        mLastVideoPts = 0;
        mVideoFrameCount = 0;
    }

    private MediaCodec createVideoEncoder() {
        return createVideoEncoder(true);
    }

    /**
     * With useSystemDefault true, it tries createEncoderByType for AVC first and falls through to
     * the preference search if that throws. With false, only the preference search runs. It
     * returns null when neither gives an encoder; setupVideoEncoder then throws on getName and its
     * catch creates the encoder by type.
     */
    private MediaCodec createVideoEncoder(boolean useSystemDefault) {
        if (useSystemDefault) {
            try {
                MediaCodec encoder = MediaCodec.createEncoderByType("video/avc");
                LogUtils.debug(TAG, "Using system default encoder: " +
                        (encoder != null ? encoder.getName() : "unknown"));
                return encoder;
            } catch (Exception e) {
                LogUtils.debug(TAG, "Failed to create any encoder", e);
                e.printStackTrace();
            }
        }

        try {
            MediaCodec encoder = createVideoEncoderWithPreference();
            if (encoder != null) {
                LogUtils.debug(TAG, "Using preferred encoder: " + encoder.getName());
                return encoder;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "Preferred encoder failed, falling back to system default", e);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans the full codec list in list order, in two passes. The first pass takes the first AVC
     * encoder whose name contains none of "OMX", "google" and "c2.android.". The second pass takes
     * the first AVC encoder whose name contains "google". For example, with [OMX.a, c2.vendor.avc,
     * c2.android.avc] the first pass picks c2.vendor.avc; with [OMX.a, OMX.google.h264] the first
     * pass finds nothing and the second picks OMX.google.h264.
     */
    private MediaCodec createVideoEncoderWithPreference() throws IOException {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();

        String encoderName = null;

        // 第一优先级：非OMX、非软件编码器
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) continue;

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    // 排除已被判定为不合适的编码器
                    if (!codecInfo.getName().contains("OMX") && // OMX编码器
                            !codecInfo.getName().contains("google") && // Google软件编码器
                            !codecInfo.getName().contains("c2.android.")) { // C2软件编码器
                        encoderName = codecInfo.getName();
                        break;
                    }
                }
            }
            if (encoderName != null) break;
        }

        // 第二优先级：Google编码器
        if (encoderName == null) {
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (!codecInfo.isEncoder()) continue;

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC) &&
                            codecInfo.getName().contains("google")) {
                        encoderName = codecInfo.getName();
                        break;
                    }
                }
                if (encoderName != null) break;
            }
        }

        // createByCodecName can throw IOException, which createVideoEncoder catches and logs
        // before returning null.
        if (encoderName != null) {
            LogUtils.debug(TAG, "Creating preferred encoder: " + encoderName);
            return MediaCodec.createByCodecName(encoderName);
        }

        return null;
    }

    /**
     * 请求编码器立即输出关键帧
     */
    @Override
    public void forceKeyFrame() {
        // Entry point for RemoteControlledManager to request a key frame, for example when a
        // viewer needs a fresh decodable start.
        requestFrameData();
    }

    /**
     * Runs for every configuration change while recording. Only a real flip between portrait and
     * landscape rebuilds the encoder, because any other value from getConfiguration leaves
     * newPortrait unchanged.
     */
    private void handleOrientationChange() {
        if (!mIsRecording) return;

        int currentOrientation = getResources().getConfiguration().orientation;
        boolean newPortrait = mPortrait;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            newPortrait = false;
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            newPortrait = true;
        }

        if (newPortrait != mPortrait) {
            mPortrait = newPortrait;
            restartRecording();
        }
        // Runs on every handled configuration change while recording, even when the orientation
        // did not flip.
        DevicePerformance.getInstance().resetScreenSize(this);
    }

    /**
     * Rebuilds the encoder at the new frame size. It keeps the projection, and through the resize
     * branch of createVirtualDisplay it keeps the same virtual display.
     */
    private void restartRecording() {
        try {
            if (!mIsRecording) {
                return;
            }
            // Clearing the flag first makes the drain paths return before the old encoder is
            // stopped and set to null.
            mIsRecording = false;
            if (mEGLRender != null){
                mEGLRender.stop();
            }
            if (isXiaomi()) {
                releaseVirtualDisplayOnly();
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mMediaProjection == null) {
                    mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    if (mMediaProjection == null) {
                        throw new Exception("录屏权限失效");
                    }
                    mMediaProjection.registerCallback(mediaProjectionCallback, null);
                    this.startRecordingTime = System.currentTimeMillis();
                }
            }
            // Recomputes width and height for the new mPortrait before the new MediaFormat is
            // built.
            initFrameSize();
            if (mVideoEncoder != null) {
                try {
                    // The old encoder's input surface goes away with it, which is why
                    // createVirtualDisplay below builds a new EGLRender and moves the display onto
                    // its surface.
                    mVideoEncoder.stop();
                    mVideoEncoder.release();
                } catch (Exception e) {
                    LogUtils.debug(TAG, "Error releasing video encoder", e);
                }
                mVideoEncoder = null;
            }
            // 重新配置编码器
            setupVideoEncoder();

            // 重新创建虚拟显示器
            createVirtualDisplay();

            // 启动编码器
            mVideoEncoder.start();
            mIsRecording = true;
            // Posts the new renderer's start to the encode thread; the old renderer was stopped
            // above.
            startVideoEncodeLoop();

        } catch (Exception e) {
            LogUtils.debug(TAG, "restartRecording error = " + e.getMessage(), e);
            handleRecordException();
        }
    }

    /**
     * Builds a timestamped file name, for example input_steam_20240101_120000.data at 12:00:00 on
     * that day. The file goes in the app's external Movies directory, or in internal files when
     * external storage is not available, and the directory is created if it is missing.
     */
    private String getOutputFilePath() {
        String fileName = "input_steam_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                        .format(new Date()) + ".data";

        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to getFilesDir.
        File directory = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (directory == null) {
            directory = getFilesDir();
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File fileOutput = new File(directory, fileName);
        String OutputPath = fileOutput.getAbsolutePath();
        return OutputPath;
    }

    private void setupMediaMuxer() throws IOException {
    }

    /**
     * Creates the single background looper that runs EGLRender.start and any posted encode work.
     * mVideoEncodeHandler stays bound to it until releaseResources(true) quits it.
     */
    private void setupEncodeThreads() {
        mVideoEncodeThread = new HandlerThread("VideoCapture");
        mVideoEncodeThread.start();
        mVideoEncodeHandler = new Handler(mVideoEncodeThread.getLooper());
    }

    /**
     * Builds the AVC format at width x height and creates the encoder through createVideoEncoder.
     * It configures the encoder for encoding with no output surface, because input comes from
     * createInputSurface. If creation or configure throws, it releases any encoder it got and
     * falls back to createEncoderByType.
     */
    private void setupVideoEncoder() throws IOException {
        LogUtils.debug(TAG, "setupVideoEncoder: useSystemDefault=" + mUseSystemDefaultEncoder);

        final String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // 优化编码器参数
        optimizeEncoderParameters(format);
        try {
            mVideoEncoder = createVideoEncoder(mUseSystemDefaultEncoder);
            LogUtils.debug(TAG, "编码器 name = " + mVideoEncoder.getName());
            mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
            if (mVideoEncoder != null) {
                mVideoEncoder.release();
            }
            mVideoEncoder = MediaCodec.createEncoderByType("video/avc");
        }

    }

    /**
     * 优化编码器参数
     */
    private void optimizeEncoderParameters(MediaFormat format) {
        // 颜色格式
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Surface input, set above, is required for createInputSurface. Rate, peak rate, frame
        // rate and key-frame interval come from DevicePerformance; "max-bitrate" is passed as a
        // raw key string.
        format.setInteger(MediaFormat.KEY_BIT_RATE, DevicePerformance.getInstance().getBitrate());
        format.setInteger("max-bitrate", DevicePerformance.getInstance().getMaxBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, DevicePerformance.getInstance().getFps());

        // 关键帧间隔
        format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, DevicePerformance.getInstance().getIFrameInterval());

        // 比特率模式 - CBR
        format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

        // 低延迟模式
        format.setInteger(MediaFormat.KEY_LATENCY, 1);

        // Logs the bitrate divided by 1024, so 2,048,000 bits per second shows as 2000 kbps.
        LogUtils.debug(TAG, String.format(Locale.getDefault(),
                "编码参数: %dx%d, %d kbps, %d fps",
                width, height,
                DevicePerformance.getInstance().getBitrate() / 1024, VIDEO_FRAME_RATE));
    }

    /**
     * Maps the color-format constants to names for logs; any other value prints as "Unknown: "
     * plus the number.
     */
    private String colorFormatToString(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                return "COLOR_FormatSurface";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                return "COLOR_FormatYUV420Flexible";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "COLOR_FormatYUV420SemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "COLOR_FormatYUV420Planar";
            default:
                return "Unknown: " + colorFormat;
        }
    }

    /**
     * Maps the bitrate-mode constants to CBR, VBR or CQ for logs; any other value prints as
     * "Unknown: " plus the number.
     */
    private String bitrateModeToString(int bitrateMode) {
        switch (bitrateMode) {
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR:
                return "CBR";
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR:
                return "VBR";
            case MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ:
                return "CQ";
            default:
                return "Unknown: " + bitrateMode;
        }
    }

    /**
     * Logs each encoder that supports AVC from the full codec list, by name and type.
     */
    private void checkDeviceCapabilities() {

        LogUtils.debug(TAG, "checkDeviceCapabilities");
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = codecList.getCodecInfos();
        LogUtils.debug(TAG, "checkDeviceCapabilities codecInfos size = " + codecInfos.length);
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder()) continue;

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    LogUtils.debug(TAG, "Found AVC encoder: " + codecInfo.getName() + ", type = " + type);

                    MediaCodecInfo.CodecCapabilities capabilities =
                            codecInfo.getCapabilitiesForType(type);
                    for (int format : capabilities.colorFormats) {
                    }
                    capabilities.getEncoderCapabilities();
                }
            }
        }

    }

    /**
     * Creates the encoder input surface, wraps it in a new EGLRender, and then attaches the
     * render's decode surface to the virtual display. It reuses the existing display when there is
     * one.
     */
    private void createVirtualDisplay() {
        LogUtils.debug(TAG, "createVirtualDisplay: width = " + width + ", height = " + height + ", density = " + density);
        Surface inputSurface;
        try {
            // createInputSurface must come after configure and before start. Success marks the
            // encoder as ready for startRecording's check.
            inputSurface = mVideoEncoder.createInputSurface();
            isVideoEncoderReady = true;
        } catch (Exception e) {
            // A failure while the preference encoder is already in use is final and throws. A
            // failure with the system default flips the flag and returns before the renderer is
            // built, and startRecording's isVideoEncoderReady check drives the retry.
            if (!mUseSystemDefaultEncoder) {
                LogUtils.debug(TAG, "createInputSurface failed with both encoders, giving up", e);
                throw new RuntimeException("createInputSurface failed with both encoders", e);
            }
            LogUtils.debug(TAG, "createInputSurface failed, switching to system default encoder and restarting", e);
            mUseSystemDefaultEncoder = false;
            return;
        }
        //创建离屏的egl，获取解码器surface
        mEGLRender = new EGLRender(inputSurface, width, height, DevicePerformance.getInstance().getFps());
        // Each rendered frame drains the encoder right away, so encoded output flows at the pace
        // of the renderer.
        mEGLRender.setCallBack(new EGLRender.onFrameCallBack() {
            @Override
            public void onUpdate() {
                tryEncodeVideo();
            }
        });
        // An existing display is detached, resized to the new size and density, and then attached
        // to the new renderer's decode surface. This way the projection keeps one display across
        // restarts.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.setSurface(null);
            mVirtualDisplay.resize(width, height, density);
            mVirtualDisplay.setSurface(mEGLRender.getDecodeSurface(width, height));
        } else {
            // AUTO_MIRROR makes the display show the default display's content. Passing null
            // callback and handler means no display state callbacks are received.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("RecordCaptureDisplay",
                    width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mEGLRender.getDecodeSurface(width, height), null, null);
        }

    }

    /**
     * Writes the device and screen facts to the debug log. A failure is logged and does not affect
     * recording.
     */
    private void logDeviceInfo() {
        try {
            LogUtils.debug(TAG, "=== 设备信息 ===");
            LogUtils.debug(TAG, "制造商: " + Build.MANUFACTURER);
            LogUtils.debug(TAG, "型号: " + PrivacyMethod.model());
            LogUtils.debug(TAG, "品牌: " + PrivacyMethod.brand());
            LogUtils.debug(TAG, "Android版本: " + Build.VERSION.RELEASE);
            LogUtils.debug(TAG, "SDK版本: " + Build.VERSION.SDK_INT);
            LogUtils.debug(TAG, "屏幕分辨率: " + screenWidth + "x" + screenHeight);
            LogUtils.debug(TAG, "屏幕密度: " + density + " dpi");
            LogUtils.debug(TAG, "=== 设备信息结束 ===");
        } catch (Exception e) {
            LogUtils.debug(TAG, "记录设备信息失败", e);
        }
    }

    /**
     * Registers for system-wide configuration changes, since a service has no activity-level
     * configuration callback.
     */
    private void registerOrientationChangeListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(mOrientationReceiver, filter);
    }

    /**
     * Reads the real display size, arranges it portrait-first for DevicePerformance.getResolution,
     * then turns the result back to the current orientation. For example, landscape metrics of
     * 2400x1080 become 1080x2400; if getResolution returned 720x1600, width would be 1600 and
     * height 720.
     */
    private void initFrameSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        if (mPortrait) {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }
        Size size = DevicePerformance.getInstance().getResolution(new Size(screenWidth, screenHeight));
        if (mPortrait) {
            width = size.getWidth();
            height = size.getHeight();
        } else {
            width = size.getHeight();
            height = size.getWidth();
        }
        density = metrics.densityDpi;
        LogUtils.debug(TAG, "initFrameSize: " + "width = " + metrics.widthPixels + ", height = " + metrics.heightPixels + ", density = " + density);
    }

    /**
     * Runs EGLRender.start on the encode thread instead of the caller's thread; any exception from
     * it is logged.
     */
    private void startVideoEncodeLoop() {
        if (mVideoEncodeHandler == null) {
            LogUtils.debug(TAG, "startVideoEncodeLoop: mVideoEncodeHandler is null");
            return;
        }
        mVideoEncodeHandler.post(() -> {
            try {
                mEGLRender.start();
            } catch (Exception e) {
                LogUtils.debug(TAG, "startVideoEncodeLoop: startVideoEncodeLoop error", e);
            }
        });

    }

    /**
     * Sets a blur radius of 30 when a sensitive app is open and 0 otherwise. It does nothing if no
     * renderer exists yet.
     */
    private void changeBlurRadius(boolean open) {
        if (mEGLRender != null) {
            LogUtils.debug(TAG, open ? "检测到敏感应用打开，画面模糊处理" : "检测到敏感应用关闭，取消画面模糊处理");
            mEGLRender.setBlurRadius(open ? 30f : 0f);
        }
    }

    // 轮询编码输出，每次处理后80毫秒再次执行
    private final Runnable mVideoEncodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling when recording is off or the encoder is gone, which
            // ends the polling chain. Otherwise the finally reposts it 80 ms later, even after an
            // error.
            if (!mIsRecording || mVideoEncoder == null) return;
            mLastFrameTimeStamp = System.currentTimeMillis();
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Waits up to 12,000 µs (12 ms) for an output buffer, and handles one buffer per
                // run.
                int outputBufferIndex = mVideoEncoder.dequeueOutputBuffer(info, 12000);
                LogUtils.debug("FrameTrack", "frame code : " + System.currentTimeMillis());
                if (outputBufferIndex >= 0) {
                    processVideoOutputBuffer(outputBufferIndex, info);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    handleVideoFormatChanged();
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    LogUtils.debug(TAG, "No frame data currently");
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "Video encode loop error", e);
                if (mFrameListener != null) {
                    mFrameListener.onFrameError("Video encode error: " + e.getMessage());
                }
            } finally {
                mVideoEncodeHandler.postDelayed(mVideoEncodeRunnable, 80);
            }
        }
    };

    /**
     * Drains every ready output buffer in a loop. It stops when the encoder reports
     * TRY_AGAIN_LATER, when the output format changes or when an error occurs; an error is
     * reported to the frame listener.
     */
    private void tryEncodeVideo() {
        if (!mIsRecording || mVideoEncoder == null) return;
        while (true) {
            mLastFrameTimeStamp = System.currentTimeMillis();
            try {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Checked again on every pass, so a stop or restart that clears the flag or the
                // encoder ends the loop on the next pass.
                if (!mIsRecording || mVideoEncoder == null) return;
                int outputBufferIndex = mVideoEncoder.dequeueOutputBuffer(info, 12000);
                LogUtils.debug("FrameTrack", "frame code : " + System.currentTimeMillis());
                if (outputBufferIndex >= 0) {
                    processVideoOutputBuffer(outputBufferIndex, info);
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // A format change ends this drain; the next onUpdate starts a new one.
                    handleVideoFormatChanged();
                    return;
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // 当编码后，outputBufferIndex为-1时，表示需要更多输入帧才能继续编码
                    return;

                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "Video encode loop error", e);
                if (mFrameListener != null) {
                    mFrameListener.onFrameError("Video encode error: " + e.getMessage());
                }
                return;
            }
        }
    }

    /**
     * Only logs the new output format. The SPS/PPS bytes reach the listener through the
     * codec-config buffer in processVideoOutputBuffer.
     */
    private void handleVideoFormatChanged() {
        MediaFormat newFormat = mVideoEncoder.getOutputFormat();
        LogUtils.debug(TAG, "Video output format: " + newFormat);

    }

    /**
     * Copies one encoded buffer out, rebases and repairs its PTS, puts SPS/PPS in front of key
     * frames and sends the bytes to the listener. The buffer is always returned to the codec in
     * finally.
     */
    private void processVideoOutputBuffer(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (mVideoEncoder == null) {
            LogUtils.info(TAG, "Video encoder is null in processVideoOutputBuffer");
            return;
        }
        try {
            ByteBuffer outputBuffer = mVideoEncoder.getOutputBuffer(outputBufferIndex);
            // Empty buffers, such as one carrying only a flag, skip delivery but are still
            // released in finally.
            if (outputBuffer != null && bufferInfo.size > 0) {
                // 初始化第一个PTS
                if (mFirstVideoPts < 0) {
                    mFirstVideoPts = bufferInfo.presentationTimeUs;
                    LogUtils.debug(TAG, "First video PTS: " + mFirstVideoPts);
                }

                // 计算调整后的PTS（从0开始）
                long adjustedPts = bufferInfo.presentationTimeUs - mFirstVideoPts;

                // 确保时间戳单调递增
                if (adjustedPts < mLastVideoPts) {
                    // 时间戳倒退，使用下一帧的预期时间
                    adjustedPts = mLastVideoPts + VIDEO_FRAME_INTERVAL_US;
                }

                // 检测异常帧间隔
                if (mLastVideoPts > 0) {
                    // The gap check is skipped while mLastVideoPts is 0, which includes the frame
                    // right after the first. A jump over 10 intervals is clamped: with last at
                    // 300,000 and a new value of 1,500,000, the gap of 1,200,000 exceeds 1,000,000
                    // and the PTS becomes 400,000.
                    long frameGap = adjustedPts - mLastVideoPts;
                    if (frameGap > VIDEO_FRAME_INTERVAL_US * 10) {
                        // 帧间隔异常大，使用标准间隔
                        adjustedPts = mLastVideoPts + VIDEO_FRAME_INTERVAL_US;
                    }
                }
                //  取出编码后的帧数据
                byte[] data = new byte[bufferInfo.size];
                // Copies exactly the valid range from offset to offset plus size, because the
                // codec takes the buffer back in finally.
                outputBuffer.position(bufferInfo.offset);
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                outputBuffer.get(data);
                // 如果是关键帧，添加SPS/PPS
                byte[] newData = data;
                // The config buffer is stored and still delivered as it is. A key frame goes out
                // as SPS/PPS followed by the frame, so 30 + 5,000 bytes gives 5,030. Flags are
                // matched with ==, so only buffers whose flags are exactly one of these values
                // take a branch.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    mSpsPps = data;
                } else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    if (mSpsPps != null && mSpsPps.length > 0) {
                        newData = new byte[mSpsPps.length + data.length];
                        System.arraycopy(mSpsPps, 0, newData, 0, mSpsPps.length);
                        System.arraycopy(data, 0, newData, mSpsPps.length, data.length);
                    }
                }
                // 回调编码数据
                if (mFrameListener != null) {
                    // The listener gets a wall-clock millisecond timestamp, not the PTS. The PTS
                    // bump here runs only when a listener is set.
                    if (adjustedPts == mLastVideoPts) {
                        adjustedPts += VIDEO_FRAME_INTERVAL_US;
                    }
                    long currentTimestamp = System.currentTimeMillis();
                    // mLastFrameTimeStamp was set when this drain attempt began, so a frame
                    // handled in the same millisecond gets 1 ms added and differs from that value.
                    if (currentTimestamp == mLastFrameTimeStamp) {
                        currentTimestamp++;
                    }
                    mFrameListener.onEncodedVideoFrameAvailable(newData, bufferInfo.flags, currentTimestamp);
                    mLastFrameTimeStamp = currentTimestamp;
                }

                // 更新最后PTS
                bufferInfo.presentationTimeUs = adjustedPts;
                // The repaired PTS becomes the base for the next buffer's checks and for the
                // duration and stats getters.
                mLastVideoPts = adjustedPts;
                mVideoFrameCount++;

            }

        } catch (Exception e) {
            LogUtils.debug(TAG, "Error in processVideoOutputBuffer 6666", e);
        } finally {
            if (mVideoEncoder != null) {
                // Always hands the buffer back without rendering, even after an exception;
                // otherwise the encoder would run out of output buffers.
                mVideoEncoder.releaseOutputBuffer(outputBufferIndex, false);
            }
        }
    }


    /**
     * 停止录屏
     */
    public void stopRecording() {
        // A call while not recording only logs, so the stop in onDestroy is harmless after an
        // earlier stop.
        if (!mIsRecording) {
            LogUtils.debug(TAG, "录制已停止");
            return;
        }
        LogUtils.debug(TAG, "停止录制...");
        // The flag is cleared first so the drain loops stop before the renderer and encoder are
        // torn down.
        mIsRecording = false;
        RemoteControlledManager.getInstance().removeListener(this);
        try {
            // Failures from stopping the renderer, including a null renderer, are caught and
            // logged, so the encoder is still released.
            mEGLRender.stop();
        } catch (Exception e) {
            LogUtils.debug(TAG, "Error stop mEGLRender", e);
        }
        // false keeps the encode thread for the next recording; only onDestroy passes true.
        releaseResources(false);
        //关闭打开的输出流
        if (outputFile != null && outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
                // 清理输出流和文件引用
                outputFile = null;
            } catch (IOException e) {
                LogUtils.debug(TAG, "Error close outputStream", e);
            }
        }
        // Logs the frame count and duration from the PTS fields, which stay until the next
        // resetTimestampState.
        LogUtils.debug(TAG, "Recording stopped. Final stats: " + getVideoStats());
    }

    /**
     * Clears the flag, drops every queued task on the encode thread, and stops and releases the
     * encoder. It also sets the frame listener to null. b set to true also quits the thread, which
     * is never recreated, so only onDestroy passes true.
     */
    private void releaseResources(boolean b) {
        mIsRecording = false;

        if (mVideoEncodeHandler != null) {
            // Dropping every queued task removes a pending EGLRender start or polling runnable
            // before the encoder goes away.
            mVideoEncodeHandler.removeCallbacksAndMessages(null);
        }

        if (mVideoEncodeThread != null && b) {
            try {
                // quitSafely lets tasks that are already due finish, and join waits at most 2,000
                // ms so onDestroy cannot hang on a stuck task.
                mVideoEncodeThread.quitSafely();
                mVideoEncodeThread.join(2000); // 等待线程结束
            } catch (Exception e) {
                LogUtils.debug(TAG, "Error stopping encode thread", e);
                mVideoEncodeThread.interrupt();
            }
        }

        // stop and release are in one try, so an error from stop is logged and the field is still
        // set to null.
        if (mVideoEncoder != null) {
            try {
                mVideoEncoder.stop();
                mVideoEncoder.release();
            } catch (Exception e) {
                LogUtils.debug(TAG, "Error releasing video encoder", e);
            }
            mVideoEncoder = null;
        }

        mFrameListener = null;
    }

    /**
     * 获取当前录制时长（毫秒）
     */
    public long getCurrentDuration() {
        // Converts the last PTS from microseconds to milliseconds, so 2,500,000 gives 2500. It
        // returns 0 before the second frame, because the first frame's PTS is 0.
        return mLastVideoPts > 0 ? mLastVideoPts / 1000 : 0;
    }

    /**
     * 获取视频编码统计信息
     */
    public String getVideoStats() {
        // Shows the last PTS in seconds with one decimal, so 2,500,000 µs shows as "Duration:
        // 2.5s".
        return String.format(Locale.getDefault(),
                "Frames: %d, Duration: %.1fs",
                mVideoFrameCount,
                mLastVideoPts / 1000000.0);
    }

    /**
     * Opens outputFile on the first write, then writes the given length and flushes after every
     * call. Open and write errors are only logged.
     */
    private void writeToFile(byte[] data, int length, long timestamp) {
        try {
            if (outputStream == null) {
                outputStream = new FileOutputStream(outputFile);
            }
            outputStream.write(data, 0, length);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            LogUtils.debug(TAG, "writeToFile: error");
        } catch (IOException e) {
            LogUtils.debug(TAG, "writeToFile: error");
        }
    }

    /**
     * Does nothing until startMuxerIfReady has set mMuxerStarted and a track index other than -1
     * is set. It then limits the buffer to the sample's valid range.
     */
    private void writeVideoToMuxer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (!mMuxerStarted || mVideoTrackIndex == -1) return;

        try {
            // 设置输出范围
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        } catch (Exception e) {
            LogUtils.debug(TAG, "Error writing video sample", e);
        }
    }

    /**
     * Marks the muxer as started once a track index other than -1 has been stored.
     */
    private void startMuxerIfReady() {
        if (mVideoTrackIndex != -1) {
            mMuxerStarted = true;
        }
    }

    /**
     * Remote connection callbacks take no action in this service.
     */
    @Override
    public void onRemoteConnected() {
    }

    @Override
    public void onRemoteDisconnected() {

    }

    @Override
    public void onRemoteStoped() {
    }

    /**
     * Sends the text of the first clip item to RemoteControlledManager whenever the primary clip
     * changes. Any exception, such as an item with no text, is caught and logged.
     */
    private void registerClipboardListener() {
        LogUtils.info(TAG, "registerClipboardListener start = ");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(() -> {
            try {
                LogUtils.info(TAG, "registerClipboardListener ClipChangedListener");
                if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null) {
                    RemoteControlledManager.getInstance().onClipboardChanged(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "registerClipboardListener clipboard error = " + e.getMessage(), e);
            }
        });
    }

    /**
     * Converts the default display's rotation constant to degrees (90, 180 or 270) and stores the
     * result in RemoteControlledManager.streamType. ROTATION_0, or a missing window manager, gives
     * 0.
     */
    private void noticeScreenRotationChanged() {
        int rotation;
        int screenRotation = 0;
        WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (systemService != null) {
            rotation = systemService.getDefaultDisplay().getRotation();
        } else {
            rotation = 0;
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
                break;
        }
        LogUtils.debug(TAG, "检测到屏幕旋转，改变录屏角度，当前screenRotation：" + screenRotation);
        RemoteControlledManager.getInstance().streamType = screenRotation;
    }

    /**
     * Reports a projection stopped from outside. It only posts the event; stopping the capture is
     * left to whoever receives it.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Grace window measured from startRecordingTime. For example, an onStop 1,500 ms after
            // acquisition is ignored, and one at 2,500 ms posts the event.
            if (System.currentTimeMillis() - startRecordingTime < 2 * 1000) {
                LogUtils.debug(TAG, "Record service stopped:刚启动，忽略");
                return;
            }
            LogUtils.debug(TAG, "Record service stopped:MediaProjection stopped by system");
            notifyRecordServiceStoppedOnce("MediaProjectionCallback.onStop");
        }
    }

    /**
     * Posts one RecordServiceStopBySystemEvent on each call; source appears only in the log.
     */
    private void notifyRecordServiceStoppedOnce(String source) {
        LogUtils.debug(TAG, "Record service stop event posted, source=" + source);
        EventBus.getDefault().post(new RecordServiceStopBySystemEvent());
    }

    /**
     * Builds the ongoing foreground notification on the fixed channel, with the app label as title
     * and the recording string as text. FLAG_IMMUTABLE is needed for PendingIntents from Android
     * 12 on.
     */
    private Notification createRecordingNotification() {
        String channelId = "com.ys7.remote.control";

        // 创建停止录制的PendingIntent
        Intent stopIntent = new Intent(this, RecordForegroundService.class);
        stopIntent.setAction("STOP_RECORDING");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(appName)
                .setContentText(getString(R.string.remote_control_recording))
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true);

        return builder.build();
    }

    /**
     * Looks for this class name in ActivityManager.getRunningServices, using the SDK context.
     * Since Android 8.0 that list covers only the caller's own services. An empty list or any
     * exception gives false.
     */
    public static boolean isServiceRunning() {
        boolean isRunning = false;
        try{
            ActivityManager manager = (ActivityManager) YsCoreSDK.getInstance().getContext().getSystemService(Service.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            if (services.size() <= 0) {
                return false;
            }
            for (int i = 0; i < services.size(); i++) {
                if (RecordForegroundService.class.getName().equals(services.get(i).service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }catch (Exception e){
            LogUtils.debug(TAG, "isServiceRunning error", e);
        }
        LogUtils.debug(TAG, "录屏权限isServiceRunning: " + isRunning);
        return isRunning;
    }

    /**
     * POSTING runs the handler on the thread that posted the event, so the blur change reaches
     * EGLRender from that thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSensitiveAppOpenStatusEvent(SensitiveAppOpenStatusEvent event) {
        changeBlurRadius(event.isOpened);
    }
}
