package com.oblatix.ezdesksdk;

import com.oblatix.ezdesksdk.bean.DisplayQualityType;
import com.oblatix.ezdesksdk.bean.DownsideParam;
import com.oblatix.ezdesksdk.bean.DownsideStats;
import com.oblatix.ezdesksdk.bean.MonitorInfo;
import com.oblatix.ezdesksdk.bean.UpsideParam;

/**
 * Java-side bindings to the native ezdesksdk library; most calls take the long handle returned by
 * startUpside or startDownside.
 */
public class EzDeskApi {
    // error code
    public static final int EZDESK_OK = 0;
    /**
     * Results compare against these ints, with EZDESK_OK (0) as success; renumbering breaks any
     * caller that holds literal values.
     */
    public static final int EZDESK_NO_PAIR_ID = 1;
    public static final int EZDESK_PASSWORD = 2;
    public static final int EZDESK_ALREADY_PAIRED = 3;
    public static final int EZDESK_TOKEN = 4;
    public static final int EZDESK_OPENAPI = 5;
    public static final int EZDESK_UPSIDE_REGISTER_TIMEOUT = 6;
    public static final int EZDESK_DOWNSIDE_REGISTER_TIMEOUT = 7;
    public static final int EZDESK_OPENAPI_TIMEOUT = 8;



    public interface VideoCodec {
        int H264 = 1;
        int H265 = 2;
    }

    /**
     * 权限掩码定义
     */
    public interface PermissionMask {
        // 基础功能权限
        int EZ_MASK_SCALE = 0x02;           // 电子放大
        /**
         * Each mask is one distinct bit, so permissions combine with | and are tested with &.
         */
        int EZ_MASK_SCREEN_QUALITY = 0x04;  //图像质量
        int EZ_MASK_SCREEN = 0x08;          // 基础屏幕访问权限
        int EZ_MASK_RESOLUTION = 0x10;      //屏幕分辨率权限
        int EZ_MASK_SHORTCUT = 0x20;        // 快捷操作权限

        // 高级功能权限
        int EZ_MASK_WHITEBOARD = 0x40; // 电子白板权限
        int EZ_MASK_RECORD = 0x80;     // 录屏权限
        int EZ_MASK_SCREENSHOT = 0x100; // 屏幕截图权限
        int EZ_MASK_FILE = 0x200;       // 文件传输权限
        int EZ_MASK_CHAT = 0x400;       // 语音/文字聊天权限
        /**
         * EZ_MASK_ALL below is 0xFFFFFFFF, which in a Java int is -1: every bit is set, including
         * bits not named here.
         */
        int EZ_MASK_FULL_SCR = 0x800;       // 数字人全屏权限

        // 控制权限
        int EZ_MASK_ALL = 0xFFFFFFFF;         // 全部权限
    }

    public interface EventCallback {
        void onEvent(int type, String data, int len);
    }

    public interface KeyboardCallback {
        void onKeyboard(int key, int type);
    }

    public interface MouseCallback {
        void onMouse(int mouseX, int mouseY, int deviceW, int deviceH, int mouseType);
    }

    public interface StringCallback {
        void onString(String str);
    }

    public interface ClipboardCallback {
        void onClipboard(String text);
    }

    public interface PairCallback {
        void onPairResult(int code, int monitor_num, int status);
    }

    public interface QuitCallback {
        void onQuit();
    }

    public interface PeerQuitCallback {
        void onPeerQuit();
    }

    public interface PeerTimeoutCallback {
        void onPeerTimeout();
    }

    public interface MessageCallback {
        void onMessage(String data);
    }

    public interface ChatCallback {
        void onChat(String data);
    }

    public interface FrameCallback {
        void onFrame(byte[] data, int len, int result);
    }

    public interface GrabScreenCallback {
        void onGrabScreen(String path);
    }

    public interface RegisterCallback {

        void onRegisterResult(int code, String pairId);
    }

    public interface VideoStatsCallback {
        void onVideoStats(DownsideStats stats);
    }



    public interface HeaderCallback {
        void onHeader(byte[] header, int len);
    }

    public interface ReportEventCallback {
        void onReportEvent(int type, String data);
    }

    public interface LogCallback {
        void onLog(int level, String data);
    }

    public static native void ezdeskPath(String path);

    public static native void ezdeskSetUserConfig(String config);

    public static native String ezdeskMachineCode();

    /**
     * Returns a handle for this upside session; pass the same value to stopUpside and to the
     * per-session calls.
     */
    public native long startUpside(UpsideParam param);

    public native void stopUpside(long handle);

    /**
     * Same contract for the downside: the returned handle is later passed to stopDownside.
     */
    public native long startDownside(DownsideParam param);

    public native void stopDownside(long handle);

    public native byte[] getHeader();

    private static EzDeskApi ezDeskApi;

    static {
        // Runs once at class initialization, so the library is loaded before any native method
        // here can be called; if it cannot be found, class loading fails.
        System.loadLibrary("ezdesksdk");
    }

    /**
     * Creates the shared instance on first call and returns that same object afterwards.
     */
    public static EzDeskApi getInstance() {
        if (ezDeskApi == null) {
            ezDeskApi = new EzDeskApi();
        }
        return ezDeskApi;
    }

    public static native void ezdeskAllowControl(long handle, boolean allow);
    public static native void ezdeskGrabScreen(long handle, String filePath, GrabScreenCallback callback);
    public static native void ezdeskGrabScreenMobile(long handle, FrameCallback callback);
    public static native void ezdeskChat(long handle, String msg);
    public native void ezdeskSendData(long handle, int type, byte[] data, int len);

    // Preview control interfaces
    public native void ezdeskStartStream(long handle);
    public native void ezdeskStringInput(long handle, String input);
    public native void ezdeskMouseInput(long handle, int goX, int goY, int vedioW, int vedioH,
                                        int type);
    public native void ezdeskKeyboardInput(long handle, int key, int ext);
    public native int ezdeskGetMonitorInfo(long handle, MonitorInfo[] info);
    public native void ezdeskShutdown(long handle);
    public native void ezdeskReboot(long handle);
    public native void ezdeskLockScreen(long handle);
    public native DownsideStats ezdeskGetDownsideStats(long handle);
    public native void ezdeskModifyMonitor(long handle, int monitor_index);
    public native void ezdeskModifyDisplayMode(long handle, int mode_index);
    public native void ezdeskModifyGosMode(long handle, DisplayQualityType display_clarity_index);

    public native void setMediaHeaderCallback(HeaderCallback callback);

    /**
     * Static, unlike the other stream calls, so it needs only the handle and no instance.
     */
    public static native int inputStream(long handle, byte[] data, int len, long timestamp, int flags);

    // pass log
    public native void ezdeskSetLogCallback(int level, LogCallback data);


    public native void setTextInput(long handle, boolean flag);

    public native void setClipboardText(long handle, String text, int length);

    public native void ezdeskSetReoprtCallback(ReportEventCallback callback);
}
