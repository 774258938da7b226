/*
 * Lazily created singleton that ranks the device into one of three performance tiers and derives
 * video encoding settings and input timing from it. The tier comes from JVM heap size, screen
 * pixel count and CPU core count. init computes the tier and stores it in performanceLevel; until
 * init runs, getBitrate and getMaxBitrate answer for the middle tier. The detected screen size is
 * kept for bounds checks of touch points and can be replaced through getResolution or
 * resetScreenSize. Wheel timing and capture thresholds switch on a device model prefix instead of
 * the tier.
 */
package com.ys7.saas.common.core.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;

import androidx.annotation.NonNull;

import com.ys7.saas.tools.LogUtils;
import com.ys7.sass.main.privacy.PrivacyMethod;

import java.util.Random;

public class DevicePerformance {
    private static final String TAG = "DevicePerformance";
    //录像码流，视频的清晰度
    private static final int PERFORMANCE_LOW = 0;
    private static final int PERFORMANCE_MIDDLE = 1;
    private static final int PERFORMANCE_HIGH = 2;

    /**
     * Holds one of the three PERFORMANCE constants and changes only in init.
     */
    private int performanceLevel = PERFORMANCE_MIDDLE;
    /**
     * Null until getDevicePerformanceLevel, getResolution or resetScreenSize sets it, so
     * isInScreen needs one of them called first.
     */
    private Size screenSize;

    // 判断内存阈值,单位为：KB
    private static final int LOW_MEMORY_THRESHOLD = 20 * 1024;
    private static final int MIDDLE_MEMORY_THRESHOLD = 40 * 1024;
    // 片分辨率判断 分辨率 1280*720
    private static final int  LOW_RESOLUTION_THRESHOLD = 1280*720;
    private static final int  MIDDLE_RESOLUTION_THRESHOLD= 1920*1080;
    //cpu阈值，cpu核数
    private static final int  LOW_CORE_COUNT = 4;
    private static final int  MIDDLE_CORE_COUNT = 8;

    private final Random random = new Random();
    private int scale = 1;
    private static final int PC_WHEEL_EXECUTE_TIME_DEFAULT = 100;
    private static final int PC_WHEEL_EXECUTE_TIME = 150;
    private static final int PC_WHEEL_EXECUTE_TIME_DEFAULT_MAX = 200;
    private static final int PC_WHEEL_CAPTURE_THRESHOLD_DEFAULT = 3;
    private static final int PC_WHEEL_CAPTURE_THRESHOLD = 5;

    private static volatile DevicePerformance instance;

    private int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Double-checked locking on the volatile field ensures only one instance is created even when
     * several threads call this at once.
     */
    public static DevicePerformance getInstance() {
        if (instance == null) {
            synchronized (DevicePerformance.class) {
                if (instance == null) {
                    instance = new DevicePerformance();
                }
            }
        }
        return instance;
    }



    /**
     * Returns the heap the JVM has currently reserved, in KB, not the maximum it may grow to, so
     * the value can rise over the process lifetime. For example, 64 MB becomes 65536 KB.
     */
    private Long getMemorySize(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // 获取 JVM 总内存量
        long totalMemory2 = runtime.totalMemory();

        // 获取 JVM 剩余内存量
        long freeMemory2 = runtime.freeMemory();

        // 获取 JVM 已经使用的内存量
        long usedMemory2 = totalMemory2 - freeMemory2;

        // 获取 JVM 最大内存量
        long maxMemory2 = runtime.maxMemory();
        long mb = 1024;
        LogUtils.d(TAG, "JVM 总内存量: " + totalMemory2 / (mb * 1024) + " MB");
        LogUtils.d(TAG, "JVM 剩余内存量: " + freeMemory2/ (mb * 1024) + " MB");
        LogUtils.d(TAG, "JVM 已使用的内存量: " + usedMemory2/ (mb * 1024) + " MB");
        LogUtils.d(TAG, "JVM 最大内存量: " + maxMemory2/ (mb * 1024) + " MB");
        // 总堆内存 (KB)
        return totalMemory2 / 1024;
    }

    private Size getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        return new Size(screenWidth, screenHeight);
    }
    /**
     * 　正式项目中不设置 2400 个像素，1080P 也只是 2000 个像素左右
     * 　512 kbps: 低分辨率视频（如 360p），适合低带宽需求的场景。
     *1 Mbps: 标清视频（如 480p），适用于视频会议和常规视频通话。
     *1.5 Mbps: 高清视频（如 720p），更适合高质量视频会议和流媒体。
     *2 Mbps: 高分辨率视频（如 1080p），适用于高质量视频分享和传输。
     *3 Mbps: 4K 视频，如果需要高质量的视频流和传输。
     */
    public int getBitrate(){
        int bitrate;
        // Picks the bitrate for the tier stored by init. Values are multiples of 1024, so the
        // middle tier gives 1000 * 1024 = 1,024,000. Each tier sits 300 * 1024 below its
        // getMaxBitrate value.
        switch (performanceLevel) {
            case PERFORMANCE_HIGH:
                bitrate = 1500 * 1024; // 高性能，设置较高的码率
                break;
            case PERFORMANCE_MIDDLE:
                bitrate = 1000 * 1024;  // 中等性能，设置中等码率
                break;
            case PERFORMANCE_LOW:
                bitrate = 500 * 1024; // 低性能，设置较低的码率
                break;
            default:
                bitrate = 800 * 1024; // 中等性能，设置中等码率
                break;
        }
        return bitrate;
    }
    public int getMaxBitrate(){
        int bitrate;
        switch (performanceLevel) {
            case PERFORMANCE_HIGH:
                bitrate = 1800 * 1024; // 高性能，设置较高的码率
                break;
            case PERFORMANCE_MIDDLE:
                bitrate = 1300 * 1024;  // 中等性能，设置中等码率
                break;
            case PERFORMANCE_LOW:
                bitrate = 800 * 1024; // 低性能，设置较低的码率
                break;
            default:
                bitrate = 1024 * 1000; // 中等性能，设置中等码率
                break;
        }
        return bitrate;
    }
//    24 fps: 这是电影制作中的传统帧率，有时用于较低带宽的视频流。
//    25 fps: 适用于PAL和SECAM制式的视频，常见于欧洲和亚洲的电视广播。
//    30 fps: 常用于NTSC制式的视频，北美和日本等地的电视广播，也常见于在线视频和网络视频
//    50 fps: 高帧率视频，适用于一些高动态场景和电子游戏。
//    60 fps: 高帧率视频，常用于体育赛事、游戏录播、或其他需要高平滑度的视频内容。
    public int getFps(){
        // The frame rate is fixed at 10 whatever the tier.
        return 10;
    }

    public int getRandomExecuteTime(){
        // 执行时间是10的倍数，范围是 100~200 (在100~200之间的10的倍数)  即100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200
        int randomNumber = random.nextInt(11); // 随机生成0到10的整数
        return 100 + (randomNumber * 10);
    }


    public int getDevicePerformanceLevel(Context context) {
        long memory = getMemorySize(context);
        Size resolution = getScreenResolution(context);
        screenSize = resolution;
        int coreCount = getCoreCount();
        LogUtils.d(TAG, "memory=" + memory + ", resolution=" + resolution + ", coreCount=" + coreCount);
        // All comparisons are strict. With 51200 KB of heap, a 2340x1080 screen (2,527,200 pixels)
        // and 8 cores, the device passes every low check and clears the high memory and pixel
        // bars. But 8 is not above MIDDLE_CORE_COUNT, so the result is the middle tier.
        if (memory > DevicePerformance.LOW_MEMORY_THRESHOLD && (resolution.getWidth() * resolution.getHeight()) > DevicePerformance.LOW_RESOLUTION_THRESHOLD && coreCount > DevicePerformance.LOW_CORE_COUNT) {
            //内存大于20MB 、CPU 核数大于 4、分辨率大于1280*720
            if (memory > DevicePerformance.MIDDLE_MEMORY_THRESHOLD && (resolution.getWidth() * resolution.getHeight()) > DevicePerformance.MIDDLE_RESOLUTION_THRESHOLD && coreCount > DevicePerformance.MIDDLE_CORE_COUNT){
                //内存大于40MB 、CPU 核数大于 8、分辨率大于1920*1080
                return DevicePerformance.PERFORMANCE_HIGH;
            }
            return DevicePerformance.PERFORMANCE_MIDDLE;
        }
        return DevicePerformance.PERFORMANCE_LOW;
    }

    @NonNull
    @Override
    public String toString() {
        return "DevicePerformance{" +
                "performanceLevel = " + performanceLevel +
                '}';
    }

    public void init(Context context) {
        StringBuilder sb = new StringBuilder();
                // The board, brand, device, model, product and hardware string is built only for
                // the debug log; the tier depends solely on getDevicePerformanceLevel.
                sb.append(Build.BOARD).append("|")
                .append(PrivacyMethod.brand()).append("|")
                .append(Build.DEVICE).append("|")
                .append(PrivacyMethod.model()).append("|")
                .append(PrivacyMethod.product()).append("|")
                .append(Build.HARDWARE);
        LogUtils.d("DevicePerformance","sb = "+sb.toString());
        performanceLevel = getDevicePerformanceLevel(context);
        LogUtils.d("DevicePerformance", "performanceLevel=" + performanceLevel);
    }

    public Size getResolution(Size screenSize ) {
         // Overwrites the detected size with the caller's size, so later isInScreen checks use it.
         this.screenSize = screenSize;
        return screenSize;
    }

    public void resetScreenSize(Context context) {
        screenSize =getScreenResolution(context);
    }
    // 检查触摸点是否在屏幕内
    public boolean isInScreen(int x, int y) {
        // Bounds are half-open: with a width of 1080, x = 1079 is inside and x = 1080 is not.
        boolean dWaterMarkRest= x >= 0 && x < screenSize.getWidth();
        return dWaterMarkRest && y >= 0 && y < screenSize.getHeight();
    }

    public int getScale() {
        // Always 1, since no code here changes scale.
        return scale;
    }

    public float getIFrameInterval() {
        return 1.0f;
    }

    public int getWheelCaptureThreshold() {
        // Models whose name starts with this prefix get a threshold of 5 instead of 3.
        if (PrivacyMethod.model().startsWith("DS-MDT3")) {
            return PC_WHEEL_CAPTURE_THRESHOLD;
        }
        return PC_WHEEL_CAPTURE_THRESHOLD_DEFAULT;
    }

    public int getWheelExecuteTime() {
        // Those models get a fixed 150. All others get a random value from 100 to 200 in steps of
        // 10, drawn anew on each call.
        if (PrivacyMethod.model().startsWith("DS-MDT3")) {
            return PC_WHEEL_EXECUTE_TIME;
        }
        return getRandomExecuteTime();
    }
}
