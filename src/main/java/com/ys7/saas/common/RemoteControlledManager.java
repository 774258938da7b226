package com.ys7.saas.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.oblatix.ezdesksdk.EzDeskApi;
import com.oblatix.ezdesksdk.bean.EventType;
import com.oblatix.ezdesksdk.bean.UpsideParam;
import com.oblatix.ezdesksdk.bean.VtmParam;
import com.oblatix.ezdesksdk.http.ConferenceInfos;
import com.oblatix.ezdesksdk.http.ConferenceResponse;
import com.ys7.saas.common.action.RemoteControlCustomContentActionNoAuth;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.core.accessibility.RemoteControlAccessibilityService;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.record.RecordFrameDataListener;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 被控端：一次被控会话的状态。startControl 用请求和房间启动引擎的上行端（upside），把结果经 WebSocket
 * 回复主控；录屏服务的编码帧经 {@link RecordFrameDataListener} 送入上行端；主控的键盘、鼠标、文字和剪贴板
 * 交给本机（输入法服务与无障碍服务）。
 */
public class RemoteControlledManager implements RecordFrameDataListener {
    private static final String TAG = "RemoteControlledManager";
    private static final long NO_HANDLE = 0L;
    private static final int MOUSE_LEFT = 1;
    private static final int MOUSE_RIGHT = 4;
    private static final int TAP_SLOP_PX = 10;

    private static volatile RemoteControlledManager instance;

    /**
     * 本机是否允许被控（PDA 的被控开关；普通版本登录后由 MainTabActivity 置为 true），不允许时 WebSocketManager 以 1001 拒绝请求
     */
    public volatile boolean registered = false;
    /**
     * 正在被控流程中：从收到请求到会话结束
     */
    public volatile boolean sessionActive = false;
    /**
     * 上行端已启动
     */
    public volatile boolean isControlled = false;
    /**
     * 主控已配对进入
     */
    public volatile boolean remoteConnected = false;
    /**
     * 主控进入的时间
     */
    public volatile long connectedTime = 0L;
    /**
     * 录屏方向（0/90/180/270），由录屏服务在屏幕旋转时更新
     */
    public volatile int streamType = 0;

    private volatile long handle = NO_HANDLE;
    private volatile String pairId = "";
    private volatile boolean controlModeFull = false;
    private volatile boolean firstFrameReturned = false;
    private volatile String lastRemoteClipboard;

    private final CopyOnWriteArraySet<RemoteControlledListener> listeners = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 左键按下后的轨迹，抬起时作为一次点击或滑动交给无障碍服务
    private final List<float[]> mousePath = new ArrayList<>();
    private long mouseDownTime = 0L;
    private int lastMouseType = 0;

    public interface RemoteControlledListener {
        void onRegisterSuccess();

        void startRecord();

        void stopRecord();

        void onRemoteConnected();

        void onRemoteDisconnected();

        void onRemoteStoped();

        /**
         * 主控要求立即输出关键帧
         */
        void forceKeyFrame();
    }

    private RemoteControlledManager() {
    }

    public static RemoteControlledManager getInstance() {
        if (instance == null) {
            synchronized (RemoteControlledManager.class) {
                if (instance == null) {
                    instance = new RemoteControlledManager();
                }
            }
        }
        return instance;
    }

    public void addListener(RemoteControlledListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(RemoteControlledListener listener) {
        listeners.remove(listener);
    }

    public String getPairId() {
        return pairId == null ? "" : pairId;
    }

    /**
     * 同意被控后，用请求与会议（房间）信息启动上行端
     *
     * @param action          主控的请求
     * @param conference      ertc gen 返回的房间
     * @param controlModeFull true：完全控制，false：仅观看
     */
    public void startControl(WebSocketRemoteControlReqNoAuthAction action, ConferenceResponse conference, boolean controlModeFull) {
        LogUtils.info(TAG, "startControl controlModeFull=" + controlModeFull);
        if (isControlled) {
            stopUpside();
        }
        this.controlModeFull = controlModeFull;
        this.firstFrameReturned = false;
        this.remoteConnected = false;
        this.connectedTime = 0L;
        ConferenceInfos infos = conference.getData().getConferenceInfos();
        this.pairId = String.valueOf(infos.getRoomId());

        UpsideParam param = new UpsideParam();
        param.appId = action.getAppId();
        param.token = action.getRtcToken();
        param.customId = action.getCustomId();
        RemoteControlCustomContentActionNoAuth customContent = action.getCustomContentObj();
        // 无密码请求用校验时生成的临时密码，有密码请求用校验通过的密码
        String password = customContent == null ? null
                : customContent.isReqCtrNoPW() ? customContent.getTempPassword() : customContent.getPassword();
        param.password = password == null ? "" : password;
        param.platformUrl = HttpCache.getInstance().getOpenUrl();
        param.logPath = "";
        param.filePath = "";
        param.language = 1;
        VtmParam vtmParam = new VtmParam();
        vtmParam.pairId = this.pairId;
        String vtmAddress = infos.getVtmAddress();
        if (vtmAddress != null && vtmAddress.contains(":")) {
            vtmParam.vtmIp = vtmAddress.split(":")[0];
            vtmParam.vtmPort = Integer.parseInt(vtmAddress.split(":")[1]);
        }
        if (infos.getPublicKey() != null) {
            vtmParam.publicKey = infos.getPublicKey().getKey();
            vtmParam.keyVersion = infos.getPublicKey().getVersion();
        }
        param.vtmInfo = vtmParam;
        param.cb1 = this::onRegisterResult;
        param.cb2 = this::onPairResult;
        param.cb3 = () -> {
            LogUtils.info(TAG, "onPeerQuit 主控退出");
            RemoteControlEvent.sendSdkConnectionClosedEvent(RemoteControlEvent.BIZ_TYPE_CONTROLLED);
            stopToBeControl();
        };
        param.cb4 = () -> {
            LogUtils.info(TAG, "onPeerTimeout 主控连接超时");
            RemoteControlEvent.sendSdkConnectionLostEvent("timeout", RemoteControlEvent.BIZ_TYPE_CONTROLLED);
            stopToBeControl();
        };
        param.cb5 = data -> LogUtils.debug(TAG, "onMessage " + data);
        param.cb6 = data -> LogUtils.debug(TAG, "onChat " + data);
        param.cb7 = (type, data, len) -> onEngineEvent(type);
        param.cb8 = this::onKeyboard;
        param.cb9 = this::onMouse;
        param.cb10 = this::onString;
        param.cb11 = this::onRemoteClipboard;
        try {
            handle = EzDeskApi.getInstance().startUpside(param);
            isControlled = true;
            LogUtils.info(TAG, "startUpside handle=" + handle + ", param=" + param);
        } catch (Throwable e) {
            LogUtils.error(TAG, "startUpside error", e);
            handle = NO_HANDLE;
            RemoteControlEvent.sendPairFailEvent(String.valueOf(RemoteControlEvent.PAIR_ERROR_CODE_SDK_START_FAIL), "" + e.getMessage(), RemoteControlEvent.BIZ_TYPE_CONTROLLED);
            WebSocketManager.getInstance().replyControlledError(RemoteControlEvent.PAIR_ERROR_CODE_SDK_START_FAIL, "被控启动失败");
            stopToBeControl();
        }
    }

    private void onRegisterResult(int code, String registeredPairId) {
        LogUtils.info(TAG, "onRegisterResult code=" + code + ", pairId=" + registeredPairId);
        if (code == EzDeskApi.EZDESK_OK) {
            if (!TextUtils.isEmpty(registeredPairId)) {
                pairId = registeredPairId;
            }
            WebSocketManager.getInstance().replyControlledAccepted(getPairId());
            for (RemoteControlledListener l : listeners) {
                mainHandler.post(l::onRegisterSuccess);
            }
        } else {
            RemoteControlEvent.sendRegisterFailEvent(String.valueOf(code), registeredPairId);
            WebSocketManager.getInstance().replyControlledError(code, "被控注册失败");
            stopToBeControl();
        }
    }

    private void onPairResult(int code, int monitorNum, int status) {
        LogUtils.info(TAG, "onPairResult code=" + code + ", monitorNum=" + monitorNum + ", status=" + status);
        if (code == EzDeskApi.EZDESK_OK) {
            remoteConnected = true;
            connectedTime = System.currentTimeMillis();
            try {
                EzDeskApi.ezdeskAllowControl(handle, controlModeFull);
            } catch (Throwable e) {
                LogUtils.error(TAG, "ezdeskAllowControl error", e);
            }
            RemoteControlEvent.sendPairSuccessEvent(RemoteControlEvent.BIZ_TYPE_CONTROLLED);
            for (RemoteControlledListener l : listeners) {
                mainHandler.post(l::onRemoteConnected);
            }
        } else {
            RemoteControlEvent.sendPairFailEvent(String.valueOf(code), "", RemoteControlEvent.BIZ_TYPE_CONTROLLED);
            stopToBeControl();
        }
    }

    private void onEngineEvent(int type) {
        EventType eventType = EventType.getEventType(type);
        LogUtils.info(TAG, "onEvent " + eventType);
        switch (eventType) {
            case START_STREAM:
                for (RemoteControlledListener l : listeners) {
                    mainHandler.post(l::startRecord);
                }
                break;
            case STOP_STREAM:
                for (RemoteControlledListener l : listeners) {
                    mainHandler.post(l::stopRecord);
                }
                break;
            case FORCE_KEYFRAME:
                for (RemoteControlledListener l : listeners) {
                    mainHandler.post(l::forceKeyFrame);
                }
                break;
            case LAST_PAGE:
                RemoteControlAccessibilityService.performAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case HOME_PAGE:
                RemoteControlAccessibilityService.performAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case TASK_MANAGER:
                RemoteControlAccessibilityService.performAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case LOCK_SCREEN:
                RemoteControlAccessibilityService.performAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * 主控的键盘：HID 键码，type 1 按下，0 抬起
     */
    private void onKeyboard(int key, int type) {
        if (!controlModeFull) {
            return;
        }
        int keyCode = hidToKeyCode(key);
        LogUtils.debug(TAG, "onKeyboard key=" + key + ", type=" + type + ", keyCode=" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        RemoteInputMethodService.sendKey(keyCode, type == 1);
    }

    /**
     * 主控的鼠标：坐标在 deviceW x deviceH 的画面上，mouseType 为按键状态（1 左键，2 中键，4 右键，0 全部抬起）
     */
    private void onMouse(int mouseX, int mouseY, int deviceW, int deviceH, int mouseType) {
        if (!controlModeFull || deviceW <= 0 || deviceH <= 0) {
            return;
        }
        DisplayMetrics dm = YsCoreSDK.getInstance().getContext().getResources().getDisplayMetrics();
        float x = mouseX * (float) dm.widthPixels / deviceW;
        float y = mouseY * (float) dm.heightPixels / deviceH;
        synchronized (mousePath) {
            boolean leftDown = (mouseType & MOUSE_LEFT) != 0;
            boolean wasLeftDown = (lastMouseType & MOUSE_LEFT) != 0;
            if (leftDown && !wasLeftDown) {
                mousePath.clear();
                mousePath.add(new float[]{x, y});
                mouseDownTime = System.currentTimeMillis();
            } else if (leftDown) {
                mousePath.add(new float[]{x, y});
            } else if (wasLeftDown) {
                mousePath.add(new float[]{x, y});
                long duration = Math.max(1L, System.currentTimeMillis() - mouseDownTime);
                float[] start = mousePath.get(0);
                if (Math.abs(x - start[0]) < TAP_SLOP_PX && Math.abs(y - start[1]) < TAP_SLOP_PX) {
                    RemoteControlAccessibilityService.tap(start[0], start[1], duration);
                } else {
                    RemoteControlAccessibilityService.swipe(new ArrayList<>(mousePath), duration);
                }
                mousePath.clear();
            }
            if ((mouseType & MOUSE_RIGHT) != 0 && (lastMouseType & MOUSE_RIGHT) == 0) {
                RemoteControlAccessibilityService.performAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK);
            }
            lastMouseType = mouseType;
        }
    }

    /**
     * 主控输入的文字，交给本机输入法
     */
    private void onString(String str) {
        if (!controlModeFull || TextUtils.isEmpty(str)) {
            return;
        }
        LogUtils.debug(TAG, "onString length=" + str.length());
        RemoteInputMethodService.commitText(str);
    }

    /**
     * 主控的剪贴板，写入本机剪贴板
     */
    private void onRemoteClipboard(String text) {
        if (!controlModeFull || text == null) {
            return;
        }
        lastRemoteClipboard = text;
        mainHandler.post(() -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) YsCoreSDK.getInstance().getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("remote", text));
            } catch (Exception e) {
                LogUtils.debug(TAG, "set clipboard error", e);
            }
        });
    }

    /**
     * 本机剪贴板变化，发给主控（主控刚写入的内容不回传）
     */
    public void onClipboardChanged(String text) {
        if (handle == NO_HANDLE || !remoteConnected || text == null) {
            return;
        }
        if (TextUtils.equals(text, lastRemoteClipboard)) {
            return;
        }
        try {
            EzDeskApi.getInstance().setClipboardText(handle, text, text.length());
        } catch (Throwable e) {
            LogUtils.error(TAG, "setClipboardText error", e);
        }
    }

    @Override
    public void onEncodedVideoFrameAvailable(byte[] data, int flags, long timestamp) {
        if (handle == NO_HANDLE || data == null) {
            return;
        }
        try {
            EzDeskApi.inputStream(handle, data, data.length, timestamp, flags);
        } catch (Throwable e) {
            LogUtils.error(TAG, "inputStream error", e);
            return;
        }
        if (!firstFrameReturned) {
            firstFrameReturned = true;
            RemoteControlEvent.sendReturnFirstFrameEvent();
        }
    }

    @Override
    public void onFrameError(String error) {
        LogUtils.error(TAG, "onFrameError " + error);
    }

    /**
     * 录屏服务启动失败时结束会话
     */
    public void stopByService() {
        LogUtils.info(TAG, "stopByService");
        stopToBeControl();
    }

    /**
     * 结束被控（如退出登录前）
     */
    public void stopControl() {
        LogUtils.info(TAG, "stopControl");
        stopToBeControl();
    }

    /**
     * 结束当前被控会话：停止上行端与录屏，通知监听者
     */
    public void stopToBeControl() {
        LogUtils.info(TAG, "stopToBeControl isControlled=" + isControlled + ", remoteConnected=" + remoteConnected);
        boolean wasConnected = remoteConnected;
        stopUpside();
        sessionActive = false;
        remoteConnected = false;
        connectedTime = 0L;
        pairId = "";
        firstFrameReturned = false;
        lastRemoteClipboard = null;
        synchronized (mousePath) {
            mousePath.clear();
            lastMouseType = 0;
        }
        MMKVUtil.setLastRequestControlledData("");
        for (RemoteControlledListener l : listeners) {
            mainHandler.post(() -> {
                l.stopRecord();
                if (wasConnected) {
                    l.onRemoteDisconnected();
                }
                l.onRemoteStoped();
            });
        }
    }

    private void stopUpside() {
        long h = handle;
        handle = NO_HANDLE;
        isControlled = false;
        if (h != NO_HANDLE) {
            try {
                EzDeskApi.getInstance().stopUpside(h);
            } catch (Throwable e) {
                LogUtils.error(TAG, "stopUpside error", e);
            }
        }
    }

    /**
     * HID 键码（USB HID Usage）转 Android 键码
     */
    static int hidToKeyCode(int hid) {
        if (hid >= 0x04 && hid <= 0x1D) {
            return KeyEvent.KEYCODE_A + (hid - 0x04);
        }
        if (hid >= 0x1E && hid <= 0x26) {
            return KeyEvent.KEYCODE_1 + (hid - 0x1E);
        }
        switch (hid) {
            case 0x27:
                return KeyEvent.KEYCODE_0;
            case 0x28:
                return KeyEvent.KEYCODE_ENTER;
            case 0x29:
                return KeyEvent.KEYCODE_ESCAPE;
            case 0x2A:
                return KeyEvent.KEYCODE_DEL;
            case 0x2B:
                return KeyEvent.KEYCODE_TAB;
            case 0x2C:
                return KeyEvent.KEYCODE_SPACE;
            case 0x4C:
                return KeyEvent.KEYCODE_FORWARD_DEL;
            case 0x4F:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case 0x50:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case 0x51:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case 0x52:
                return KeyEvent.KEYCODE_DPAD_UP;
            default:
                return KeyEvent.KEYCODE_UNKNOWN;
        }
    }
}
