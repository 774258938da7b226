/*
 * Runs one remote-desktop session at a time from this Android device as the controlling side,
 * through a process-wide singleton. startRemoteControl either reuses a live session for the same
 * target or sends a pair request over the WebSocket manager; when VTM info comes back,
 * startConnectSdk fills a DownsideParam and starts the EzDesk SDK downside. The SDK callbacks feed
 * frames to the PlayM4 player, report pair results and tear the session down through
 * stopConnectSdk. The SDK handle, with -1 meaning none, gates the input methods and isControlling.
 * Session analytics go out at most once per start and once per end, and resetParams puts the
 * shared state back to defaults when a session ends or fails to start.
 */
package com.ys7.saas.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.launcher.ARouter;
import com.oblatix.ezdesksdk.EzDeskApi;
import com.oblatix.ezdesksdk.bean.DisplayModeInfo;
import com.oblatix.ezdesksdk.bean.DisplayQualityType;
import com.oblatix.ezdesksdk.bean.DownsideParam;
import com.oblatix.ezdesksdk.bean.DownsideStats;
import com.oblatix.ezdesksdk.bean.MonitorInfo;
import com.oblatix.ezdesksdk.bean.VtmParam;
import com.oblatix.ezdesksdk.http.ConferenceResponse;
import com.ys7.saas.common.action.RemoteControlCustomContentAction;
import com.ys7.saas.common.action.RemoteControlCustomContentActionNoAuth;
import com.ys7.saas.common.action.RemoteControlPairResultContentAction;
import com.ys7.saas.common.action.RemoteControlStartParam;
import com.ys7.saas.common.action.WebSocketRemoteControlReqAction;
import com.ys7.saas.common.action.WebSocketRemoteControlReqCancelAction;
import com.ys7.saas.common.action.WebSocketRemoteControlRespAction;
import com.ys7.saas.common.action.WebSocketRemotePairResultReqAction;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.JsonUtils;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlSessionEvent;
import com.ys7.saas.common.core.dclog.remotecontrol.SdkDcLogReportUtil;
import com.ys7.saas.common.core.dclog.remotecontrol.params.CommandSendEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.PairRequestSendEventParams;
import com.ys7.saas.common.core.event.MonitorConnectEvent;
import com.ys7.saas.common.core.event.MonitorDisconnectEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.util.DeviceUtils;
import com.ys7.saas.common.core.util.FileUtil;
import com.ys7.saas.common.core.util.SnowflakeIdGenerator;
import com.ys7.saas.common.core.util.ToastUtils;
import com.ys7.saas.common.http.api.impl.RemoteControlApi;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.request.ControlInfo;
import com.ys7.saas.common.http.request.ControlledInfo;
import com.ys7.saas.common.http.request.UploadEndLogRequest;
import com.ys7.saas.common.http.request.UploadStartLogRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.socket.RemoteControlDeviceInfoLocal;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.MediaPlayer.PlayM4.Player;
import org.greenrobot.eventbus.EventBus;

public class RemoteControlManager {
    private static final String TAG = "RemoteControlManager";
    /**
     * Written once under the class lock in getInstance; volatile so other threads see the fully
     * constructed object.
     */
    private static volatile RemoteControlManager instance;
    /**
     * Cached monitor list from the last refreshMonitorInfo call that found monitors;
     * getCurrentMonitorInfo hands out these same objects, so edits made to them stay in this list.
     */
    private ArrayList<MonitorInfo> monitorInfos = new ArrayList<>();//显示器信息
    /**
     * Not bounds-checked when switchDesktop sets it; getCurrentMonitorInfo returns null when it is
     * not below the list size.
     */
    private int monitorIndex;//显示器切换下标
    /**
     * Player port taken in initPlayer; onFrame writes frames to it and stopConnectSdk frees it.
     */
    private int port; // sdk播放播放器渲染的port
    private Player player; // 播放器实例
    /**
     * Holds a raw quality code, not the enum; setDisplayQualityCode stores the caller's code even
     * when it falls back to HD for the SDK call.
     */
    private int displayQuality = DisplayQualityType.EZDESK_HD.getCode(); // 显示质量
    private DisplayModeInfo displayModeInfo; // 显示模式
    private RemoteControlStartParam startParam;
    private RnRemoteControlListener rnRemoteControlListener;
    /**
     * Set true just before the pair request is sent, and cleared on WebSocket error, on cancel and
     * in resetParams.
     */
    public boolean controlStarted = false; // 远控是否启动
    /**
     * Together with cancelTime, marks a cancel so that a VTM or pair callback arriving afterwards
     * is dropped; startConnectSdk applies a 1000 ms window to it.
     */
    private boolean cancelRequested = false; // 是否请求了取消
    private long cancelTime = 0; // 取消请求的时间

    /**
     * Set when the request is sent for password flows, or by markConnectedTime for no-auth flows;
     * reportSessionStart turns it into an elapsed duration.
     */
    private long connectedTime = 0;//连接耗时计时起点
    /**
     * Set only by reportConnected; reportSessionEnd sends nothing while it is zero, so sessions
     * that never connected get no end event.
     */
    private long startTime = 0;     // 记录开始时间
    /**
     * Snowflake id made per request, replaced by the responder's reqId on pair result, and sent as
     * cid in both session events.
     */
    private String reqId = "";
    private String pairId = ""; // VTM配对ID，用于异常数据上报
    private String controlledPlatform = "Android"; // 被控端平台类型
    /**
     * Each of these two flags allows one start event and one end event per session; both reset
     * methods clear them.
     */
    private boolean sessionStartSent = false;  // 是否已上报 start
    private boolean sessionEndSent = false;  // 是否已上报 end
    private int linkPwdType = 1;//需要鉴权1，免鉴权2
    private RemoteControlListener remoteControlListener;

    public int getPort() {
        return port;
    }

    /**
     * 获取当前远控的目标设备编码
     *
     * @return 目标设备编码，启动参数为空时返回下划线
     */
    public String getTargetCode() {
        if (startParam != null) {
            return startParam.getTargetCode();
        }
        return "_";
    }

    private RemoteControlManager() {
    }

    /**
     * Clears per-request analytics state before a new pair request; unlike resetParams it keeps
     * the start parameters, listeners, SDK handle and reqId, and sendControlRequest assigns a
     * fresh reqId right after.
     */
    private void resetSessionState() {
        connectedTime = 0;
        startTime = 0;
        pairId = "";
        controlledPlatform = "Android";
        sessionStartSent = false;
        sessionEndSent = false;
        linkPwdType = 1;
        startLogUploaded = false;
    }

    /**
     * Full teardown to defaults: a new empty start parameter object, handle back to -1 so
     * isControlling and the input methods treat the session as gone, both listeners dropped and
     * analytics flags cleared. Callers that must notify a listener do so before calling this.
     */
    private void resetParams() {
        LogUtils.i(TAG, "isControlStart -> false, reason=resetParams");
        startParam = new RemoteControlStartParam();
        monitorInfos.clear();
        handle = -1;
        displayQuality = DisplayQualityType.EZDESK_HD.getCode();
        downsideParam = new DownsideParam();
        customContent = null;
        remoteControlListener = null;
        rnRemoteControlListener = null;
        controlStarted = false;
        // Reset session tracking fields
        connectedTime = 0;
        startTime = 0;
        reqId = "";
        pairId = "";
        controlledPlatform = "Android";
        sessionStartSent = false;
        sessionEndSent = false;
        linkPwdType = 1;
        startLogUploaded = false;
    }

    /**
     * Resets the index only when monitors are cached; with an empty list the old index stays, and
     * getCurrentMonitorInfo then treats it as out of range.
     */
    public void resetMonitorState() {
        if (!getMonitorInfos().isEmpty())
            monitorIndex = 0;
        displayQuality = DisplayQualityType.EZDESK_HD.getCode();
    }

    /**
     * Runs only for sessions that open the control page (isNeedJump). It takes a port from the
     * shared Player, opens it in stream mode with the SDK's stream header and starts playback with
     * no surface; onFrame then pushes SDK frames into that port. A failed playEx is only logged,
     * and port and player stay set.
     */
    public void initPlayer() {
        if (startParam != null && startParam.isNeedJump()) {
            LogUtils.i(TAG, "initPlayer 开始");
            player = Player.getInstance();
            port = player.getPort();
            LogUtils.i(TAG, "initPlayer,获取port:" + port);
            player.setStreamOpenMode(port, 0);
            player.openStream(port, EzDeskApi.getInstance().getHeader(), 40, 4 * 1024 * 1024);
            player.setHardDecode(port, -1);
            boolean success = player.playEx(port, null);
            if (success) {
                LogUtils.i(TAG, "initPlayer 成功");
            } else {
                LogUtils.i(TAG, "initPlayer 失败");
            }
        }
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static RemoteControlManager getInstance() {
        if (instance == null) {
            synchronized (RemoteControlManager.class) {
                if (instance == null) {
                    instance = new RemoteControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * 锁屏被控端屏幕
     */
    public void lockScreen() {
        // Unlike inputString, this passes the current handle to the SDK without checking it; the
        // command event is sent whatever the SDK call did.
        EzDeskApi.getInstance().ezdeskLockScreen(handle);
        LogUtils.i(TAG, "lockScreen");
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskLockScreen", ""));
    }

    /** SDK 远控连接成功通知 */
    public void reportConnected() {
        // Keeps an earlier connection time if one is set, so a repeated call does not shorten the
        // total duration that reportSessionEnd later reports; the start event itself goes out only
        // once per session.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
        reportSessionStart("200", "", true);
    }

    /**
     * Reports a failed start with code 3; ignored if a start event already went out, such as the
     * success sent by reportConnected.
     */
    public void reportFirstFrameTimeout() {
        reportSessionStart("3", "首帧10s超时", false);
    }

    /** 正常结束远控 */
    public void reportSessionNormalEnd() {
        // Code 200 with endType 0; sent only if reportConnected set startTime and no end was
        // reported yet, so whichever end report comes first wins.
        reportSessionEnd("200", "", 0);
    }

    /** 视频流5s无数据 */
    public void reportNoVideoData() {
        reportSessionEnd("4", "视频流5s没有数据返回", 0);
    }

    /**
     * 重启被控端
     */
    public void reboot() {
        EzDeskApi.getInstance().ezdeskReboot(handle);
        LogUtils.i(TAG, "reboot");
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskReboot", ""));
    }

    /**
     * 开启码流
     */
    public void startStream() {
        // Called both when a live session is reused and after a successful pair; no command event
        // is sent for it.
        EzDeskApi.getInstance().ezdeskStartStream(handle);
        LogUtils.i(TAG, "startPlay");
    }

    /**
     * 被控端关机
     */
    public void shutDown() {
        EzDeskApi.getInstance().ezdeskShutdown(handle);
        LogUtils.i(TAG, "shutDown");
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskShutdown", ""));
    }

    /**
     * 关闭信令服务
     */
    public void closeWebSocket() {
        webSocketManager.disconnect();
    }

    /**
     * 停止直播
     */
    public void stopConnectSdk() {
        // Player teardown runs in stop, closeStream, freePort order, and any exception is
        // swallowed so the SDK stop and resetParams still run.
        try {
            //需要跳转的，才有这个参数
            if (startParam != null && startParam.isNeedJump()) {
                if (player != null) {
                    player.stop(port);
                    player.closeStream(port);
                    player.freePort(port);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An end log is uploaded here only when a pair succeeded in a jump session and set
        // customContent; before that, the QuitCallback uploads it itself.
        if (handle != -1) {
            if (customContent != null) {
                //需要跳转的，才有这个参数
                if (this.startParam != null && this.startParam.isNeedJump()) {
                    uploadEndLog(customContent);
                }
            }
            EzDeskApi.getInstance().stopDownside(handle);
            LogUtils.i(TAG, "stopConnectSdk");
        }
        // Runs even when no handle was live, so this also clears a session that never started the
        // SDK.
        resetParams();
    }

    /**
     * Shared WebSocket singleton captured when this manager is built; every request, cancel and
     * pair-result message goes through it.
     */
    private WebSocketManager webSocketManager = WebSocketManager.getInstance();

    /**
     * 解锁被控端屏幕
     */
    public void unlockScreen() {
        // Uses the password saved for the target by a successful password pair. When none is
        // saved, inputString skips the text, but the key press (value 1) and release (value 0) are
        // still sent and the toast still shows.
        RemoteControlDeviceInfoLocal infoLocal = MMKVUtil.getDeviceLocalInfo(getTargetCode());
        String screenPassword = infoLocal != null ? infoLocal.getPassword() : "";
        LogUtils.d(TAG, "unlockScreen：发送解锁密码");
        inputString(screenPassword);
        LogUtils.d(TAG, "unlockScreen：发送点击回车键事件");
        sendKeyInput(40, 1);
        sendKeyInput(40, 0);
        ToastUtils.toast("已发送解锁指令");
    }

    /**
     * Responder's content, saved on a successful jump pair; start and end logs are built from it,
     * and stopConnectSdk uploads the end log only when it is set.
     */
    private RemoteControlCustomContentAction customContent;

    /**
     * Limits uploadStartLog to one upload per session; both reset methods clear it.
     */
    private boolean startLogUploaded;

    /**
     * Posts the start-of-control record only for jump sessions after a successful pair has set
     * customContent. The pair id comes from downsideParam, the controller details from this device
     * and the account service, and the controlled details from buildControlledInfo. The flag is
     * set once the request is dispatched, whatever the server replies, so a failed upload is not
     * retried.
     */
    public void uploadStartLog() {
        if (startLogUploaded) {
            return;
        }
        //需要跳转的，才进行上报
        if (startParam != null && startParam.isNeedJump() && customContent != null) {
            LogUtils.i(TAG, "uploadStartLog 开始上传开始控制记录 targetCode=" + customContent.getTargetCode());
            UploadStartLogRequest uploadStartLogRequest = new UploadStartLogRequest();
            uploadStartLogRequest.setPid(downsideParam.pairId);
            uploadStartLogRequest.setControlDeviceCode(customContent.getDeviceCode());
            uploadStartLogRequest.setControlledDeviceCode(customContent.getTargetCode());
            uploadStartLogRequest.setLogType(customContent.getControlType());
            // Link type mirrors linkPwdType: 1 with a password, 2 without.
            if (this.startParam.isNeedAuth()) {
                uploadStartLogRequest.setLinkType(1);
            } else {
                uploadStartLogRequest.setLinkType(2);
            }
            ControlInfo controlInfo = new ControlInfo();
            controlInfo.setDeviceCode(MMKVUtil.getDeviceCode());
            controlInfo.setUsername("");
            String deviceName = DeviceUtils.getDeviceName(YsCoreSDK.getInstance().getContext());
            controlInfo.setHostname(deviceName);
            controlInfo.setHeaderUrl("");
            controlInfo.setPlatform("Android");
            uploadStartLogRequest.setControl(controlInfo);

            try {
                // Account lookup through the router; any exception leaves the empty username and
                // avatar URL set above.
                UserBean user = ARouterServiceProvider.provide(AccountNavigator.UserService.class, "/UserService/GetUser").getUser();
                if (user != null) {
                    controlInfo.setUsername(user.getNickName());
                    controlInfo.setHeaderUrl(user.headPortraitUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ControlledInfo controlledInfo = buildControlledInfo(customContent);
            uploadStartLogRequest.setControlled(controlledInfo);
            RemoteControlApi.uploadStartLog(uploadStartLogRequest, new SaasCallback<AccountBaseResponse>() {
                @Override
                public void onSuccess(AccountBaseResponse response) {
                    LogUtils.i(TAG, "uploadStartLog 上报成功");
                }

                @Override
                public void onError(SaasError error) {
                    LogUtils.e(TAG, "uploadStartLog 上报失败");
                }
            });
            startLogUploaded = true;
        }
    }

    /**
     * Asks the SDK to fill up to 20 monitor slots and takes its return value as the count. A
     * positive count replaces the cache with the first count entries; zero or a negative result
     * keeps the old list. Once the cache has been filled, a change in count posts an event: old 2
     * and new 3 posts MonitorConnectEvent, old 2 and new 1 posts MonitorDisconnectEvent, and old 2
     * with a result of 0 also posts MonitorDisconnectEvent while the old two stay cached.
     */
    public void refreshMonitorInfo() {
        int oldCount = monitorInfos.size();
        LogUtils.i(TAG, "getMonitorInfo,oldCount:" + oldCount);
        MonitorInfo[] out_monitor_infos = new MonitorInfo[20];
        int ezdeskGetMonitorInfo = EzDeskApi.getInstance().ezdeskGetMonitorInfo(handle, out_monitor_infos);
        if (ezdeskGetMonitorInfo > 0) {
            monitorInfos.clear();
            monitorInfos.addAll(Arrays.asList(out_monitor_infos).subList(0, ezdeskGetMonitorInfo));
        }
        // An empty cache means the first query, so no event is posted then.
        if (oldCount != 0) {
            if (ezdeskGetMonitorInfo > oldCount) {
                EventBus.getDefault().post(new MonitorConnectEvent());
            } else if (ezdeskGetMonitorInfo < oldCount) {
                EventBus.getDefault().post(new MonitorDisconnectEvent());
            }
        }
        LogUtils.i(TAG, "getMonitorInfo count=" + ezdeskGetMonitorInfo + " infos=" + JSONUtil.toJson(monitorInfos));
    }

    public ArrayList<MonitorInfo> getMonitorInfos() {
        return monitorInfos;
    }

    /**
     * Reads the pair id that startConnectSdk copies into downsideParam; it holds the default until
     * then and again after resetParams replaces downsideParam.
     */
    public String getPairId() {
        return downsideParam.pairId;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Parses the stored device-code JSON into an integer-keyed map; returns null when nothing is
     * stored for the serial or the stored value is null or empty.
     */
    public static Map<Integer, String> getLocalInfoMap(String deviceSerial) {
        RemoteControlDeviceInfoLocal infoLocal = MMKVUtil.getDeviceLocalInfo(deviceSerial);
        if (infoLocal != null && infoLocal.getDeviceCode() != null && !infoLocal.getDeviceCode().isEmpty()) {
            return JSONUtil.fromJsonToIntMap(infoLocal.getDeviceCode());
        }
        return null;
    }

    public DownsideStats getDownsideStats() {
        LogUtils.i(TAG, "getDownsideStats");
        DownsideStats downsideStats = EzDeskApi.getInstance().ezdeskGetDownsideStats(handle);
        LogUtils.i(TAG, "getDownsideStats downsideStats=" + JsonUtils.toJson(downsideStats));
        return downsideStats;
    }

    public int getMonitorIndex() {
        return monitorIndex;
    }

    /**
     * Maps the code to the SDK enum, using HD for any unknown code, but stores the caller's code
     * in the field. For example, code 99 sends EZDESK_HD to the SDK, while getCurrentMonitorInfo
     * then reports 99 as the clarity index.
     */
    public void setDisplayQualityCode(int displayQualityType) {
        LogUtils.i(TAG, "modifyGosMode displayQualityType=" + displayQualityType);
        DisplayQualityType displayQuality;
        if (displayQualityType == DisplayQualityType.EZDESK_SD.getCode()) {
            displayQuality = DisplayQualityType.EZDESK_SD;
        } else if (displayQualityType == DisplayQualityType.EZDESK_HD.getCode()) {
            displayQuality = DisplayQualityType.EZDESK_HD;
        } else if (displayQualityType == DisplayQualityType.EZDESK_UHD.getCode()) {
            displayQuality = DisplayQualityType.EZDESK_UHD;
        } else {
            displayQuality = DisplayQualityType.EZDESK_HD;
        }
        this.displayQuality = displayQualityType;
        EzDeskApi.getInstance().ezdeskModifyGosMode(handle, displayQuality);
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskModifyGosMode", displayQuality.toString()));
    }

    /**
     * Stores the index before calling the SDK, without checking it against the cached monitor
     * list.
     */
    public void switchDesktop(int index) {
        monitorIndex = index;
        LogUtils.i(TAG, "switchDesktop index=" + index);
        EzDeskApi.getInstance().ezdeskModifyMonitor(handle, index);
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskModifyMonitor", "" + index));
    }

    /**
     * Unlike setDisplayQualityCode, this leaves the stored quality code unchanged, so
     * getCurrentMonitorInfo keeps reporting the previous code.
     */
    public void setDisplayQuality(DisplayQualityType displayQualityType) {
        LogUtils.i(TAG, "modifyGosMode displayQualityType=" + displayQualityType.getDescription());
        EzDeskApi.getInstance().ezdeskModifyGosMode(handle, displayQualityType);
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskModifyGosMode", displayQualityType.toString()));
    }

    /**
     * After the SDK call, writes the mode into the cached MonitorInfo for the current index, so
     * later reads show it without a refresh.
     */
    public void setDisplayMode(int mode) {
        LogUtils.i(TAG, "modifyDisplayMode=" + mode);
        EzDeskApi.getInstance().ezdeskModifyDisplayMode(handle, mode);
        RemoteControlEvent.sendSdkCommandSendEvent(new CommandSendEventParams("ezdeskModifyDisplayMode", "" + mode));
        MonitorInfo sdkMonitorInfo = getCurrentMonitorInfo();
        if (sdkMonitorInfo != null) {
            sdkMonitorInfo.setCurrent_mode_index(mode);
        }
    }

    public void setRemoteControlListener(RemoteControlListener remoteControlListener) {
        this.remoteControlListener = remoteControlListener;
    }


    /**
     * 输入文字
     *
     * @param text
     */
    public void inputString(String text) {
        // Nothing is sent without a live handle, or for null or empty text.
        if (handle != -1) {
            if (text != null && !text.isEmpty()) {
                EzDeskApi.getInstance().ezdeskStringInput(handle, text);
            }
        }
    }

    /**
     * 根据设备序列号获取最新录制文件路径
     *
     * @param deviceSerial 设备序列号
     * @return 最新录制文件路径，如果没有则返回空字符串
     */
    public static String getLatestRecordFile(String deviceSerial) {
        // Treats each map value as a file name ending in -number.ext and keeps the one with the
        // largest number; for example, abc-100.mp4 and abc-250.mp4 give abc-250.mp4. A name with
        // no dot after its last dash makes substring throw, and a non-numeric part makes parseLong
        // throw; both are logged and skipped. Because maxTimestamp starts at 0, numbers of 0 or
        // below never win, and with no winner the result is an empty string.
        RemoteControlDeviceInfoLocal infoLocal = MMKVUtil.getDeviceLocalInfo(deviceSerial);
        if (infoLocal != null && infoLocal.getDeviceCode() != null && !infoLocal.getDeviceCode().isEmpty()) {
            Map<Integer, String> infoMap = JSONUtil.fromJsonToIntMap(infoLocal.getDeviceCode());
            if (infoMap == null) {
                return "";
            }

            // 遍历所有值，找出文件名末尾时间戳最大的文件
            String latestFile = "";
            long maxTimestamp = 0L;

            for (String fileName : infoMap.values()) {
                if (fileName != null && fileName.contains("-")) {
                    try {
                        // 提取文件名中的时间戳
                        int start = fileName.lastIndexOf("-") + 1;
                        int end = fileName.lastIndexOf(".");
                        String timestampStr = fileName.substring(start, end);
                        long timestamp = Long.parseLong(timestampStr);

                        // 找出时间戳最大的文件
                        if (timestamp > maxTimestamp) {
                            maxTimestamp = timestamp;
                            latestFile = fileName;
                        }
                    } catch (Exception e) {
                        // 解析时间戳失败，忽略该文件
                        LogUtils.d(TAG, "解析时间戳异常: " + fileName, e);
                    }
                }
            }
            return latestFile.isEmpty() ? "" : latestFile;
        }
        return "";
    }

    /**
     * Returns the cached object itself, after writing the current quality code into it, so callers
     * share that change. Returns null when the index is not below the list size.
     */
    public MonitorInfo getCurrentMonitorInfo() {
        if (monitorInfos != null && monitorInfos.size() > monitorIndex) {
            MonitorInfo monitorInfo = monitorInfos.get(monitorIndex);
            //添加当前画质
            monitorInfo.setCurrent_clarity_index(displayQuality);
            return monitorInfo;
        }
        return null;
    }


    /**
     * Resolves the password, builds the content that describes this controller and hands the pair
     * request to the WebSocket manager. When a password is needed and none was passed, the one
     * saved for the target is used; if no record or only an empty password is saved, the RN
     * listener gets error code 2 and the method returns without sending, leaving controlStarted
     * false.
     */
    private void sendControlRequest() {

        resetSessionState();

        String pwd = this.startParam.getPassword();

        // 需要鉴权且未传入密码时，使用本地保存的密码
        if (this.startParam.isNeedAuth()) {
            if (pwd == null || pwd.isEmpty()) {
                RemoteControlDeviceInfoLocal localInfo = MMKVUtil.getDeviceLocalInfo(this.startParam.getTargetCode());
                if (localInfo != null) {
                    pwd = localInfo.getPassword();
                    if ((pwd == null || pwd.isEmpty()) && this.startParam.isNeedAuth()) {
                        if (this.rnRemoteControlListener != null) {
                            int errorCode = 2;//密码无效
                            this.rnRemoteControlListener.onRemoteControlConnectedFailed(this.startParam.getTargetCode(), errorCode, "");
                            this.rnRemoteControlListener = null;
                        }
                        return;
                    }
                } else {
                    if (this.startParam.isNeedAuth()) {
                        if (this.rnRemoteControlListener != null) {
                            int errorCode = 2;//密码无效
                            this.rnRemoteControlListener.onRemoteControlConnectedFailed(this.startParam.getTargetCode(), errorCode, "");
                            this.rnRemoteControlListener = null;
                        }
                        return;
                    }
                }
            }
        }


        // No-auth requests use the NoAuth subclass of the content action; both get the same fields
        // below.
        RemoteControlCustomContentAction action = new RemoteControlCustomContentAction();

        if (!this.startParam.isNeedAuth()) {
            action = new RemoteControlCustomContentActionNoAuth();
        }

        action.setUsername("");
        action.setHeaderUrl("");

        try {
            UserBean user = ARouterServiceProvider.provide(AccountNavigator.UserService.class, "/UserService/GetUser").getUser();
            if (user != null) {
                action.setUsername(user.getNickName());
                action.setHeaderUrl(user.headPortraitUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String deviceName = DeviceUtils.getDeviceName(YsCoreSDK.getInstance().getContext());
        action.setHostname(deviceName);
        action.setTargetCode(this.startParam.getTargetCode());
        action.setDeviceCode(MMKVUtil.getDeviceCode());
        action.setPlatform("Android");
        // Integer.parseInt throws on a non-numeric control type here, whereas getControlType falls
        // back to 1.
        action.setControlType(Integer.parseInt(this.startParam.getControlType()));

        this.reqId = SnowflakeIdGenerator.nextIdString();
        this.linkPwdType = this.startParam.isNeedAuth() ? 1 : 2;

        // For password flows the timer starts at the request; no-auth flows start it later in
        // markConnectedTime, which writes only while it is still zero.
        if (this.startParam.isNeedAuth()) {
            this.connectedTime = System.currentTimeMillis();
        }

        WebSocketRemoteControlReqAction reqAction = new WebSocketRemoteControlReqAction();
        String targetCode = this.startParam.getTargetCode();
        reqAction.setTargetCode(targetCode);
        reqAction.setReqId(this.reqId);
        reqAction.setCustomContent(action);
        RemoteControlEvent.sendPairRequestSendEvent(new PairRequestSendEventParams(MMKVUtil.getDeviceCode(), targetCode), "biz_control");
        LogUtils.i(TAG, "isControlStart -> true, reason=startRemoteControl_send, targetCode=" + targetCode + ", reqId=" + this.reqId);
        // Set before the WebSocket send, so the flag is already true while the request is in
        // flight.
        this.controlStarted = true;
        webSocketManager.startRemoteControl(reqAction, pwd, this.startParam.isNeedAuth());
    }

    /**
     * Reused SDK parameter object; startConnectSdk overwrites its fields for each session and
     * resetParams replaces it.
     */
    private DownsideParam downsideParam = new DownsideParam();
    /**
     * -1 means no SDK session; the return of startDownside replaces it and resetParams restores
     * -1. startConnectSdk treats a return of 0 as a failed start.
     */
    private long handle = -1;


    /**
     * 启动远控
     *
     * @param startRemoteControlParam
     */
    public void startRemoteControl(RemoteControlStartParam startRemoteControlParam) {
        // Stores the new parameters first, so even the reuse path below replaces startParam.
        this.startParam = startRemoteControlParam;
        String targetCode = startRemoteControlParam.getTargetCode();
        // Reuse path: the same target already has a live handle, so no new pair request is sent.
        // Jump sessions get a new player, a restarted stream, a success call to the RN listener
        // and the control page; without jump nothing else happens.
        if (isControlling(targetCode)) {
            //需要跳转的才进行跳转
            if (startRemoteControlParam.isNeedJump()) {
                initPlayer();
                startStream();
                if (this.rnRemoteControlListener != null) {
                    this.rnRemoteControlListener.onRemoteControlConnected(startRemoteControlParam.getTargetCode());
                    this.rnRemoteControlListener = null;
                }
                ARouter.getInstance().build("/remote/control/RemoteControlActivity").withString("control_type", startRemoteControlParam.getControlType()).navigation();
                RemoteControlEvent.sendEnterControlPageEvent();
            }
            return;
        }
        // 发送远程控制请求
        sendControlRequest();
        // 设置WebSocket远程控制监听器
        webSocketManager.setRemoteControlListener(new WebSocketManager.RemoteControlListener() {
            @Override
            public void onConnected() {

            }

            // A WebSocket-level failure clears controlStarted, reports the error code both as a
            // pair failure and as a failed session start, and notifies the RN listener once before
            // dropping it. This listener is registered after sendControlRequest returns, even when
            // that call sent nothing.
            @Override
            public void onError(int errorCode, String errorMsg) {
                String targetCode = startParam != null ? startParam.getTargetCode() : "";
                LogUtils.i(TAG, "isControlStart -> false, reason=onRemoteControlConnectedFailure, targetCode=" + targetCode + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                controlStarted = false;
                RemoteControlEvent.sendPairFailEvent(errorCode + "", errorMsg, "biz_control");
                reportSessionStart("" + errorCode, errorMsg, false);
                if (rnRemoteControlListener != null) {
                    rnRemoteControlListener.onRemoteControlConnectedFailed(targetCode, errorCode, errorMsg);
                    rnRemoteControlListener = null;
                }
            }

            @Override
            public void onDisconnected() {

            }

            // VTM info from the pair response carries the flow on into startConnectSdk, together
            // with the password that was sent.
            @Override
            public void onVtmInfoReceived(ConferenceResponse conferenceResponse, WebSocketRemoteControlRespAction respAction, String pwd) {
                startConnectSdk(conferenceResponse, respAction, pwd);
            }
        });
    }

    /**
     * Starts the connection timer for no-auth sessions only, and only once; password sessions
     * already started it in sendControlRequest.
     */
    public void markConnectedTime() {
        if (!startParam.isNeedAuth()) {
            if (connectedTime == 0) {
                connectedTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 取消远控的链接
     *
     * @param mRemoteControlDeviceCode
     */
    public void cancelRemoteControlRequest(String mRemoteControlDeviceCode) {
        // Records the cancel time so startConnectSdk can drop a VTM response that arrives within a
        // second, and clears controlStarted at once. The cancel message always uses the full
        // content action type, filled with this device's identity and account profile.
        cancelRequested = true;
        cancelTime = System.currentTimeMillis();
        LogUtils.i(TAG, "isControlStart -> false, reason=cancelRemoteControlReq, deviceCode=" + mRemoteControlDeviceCode);
        controlStarted = false;
        RemoteControlCustomContentAction action = new RemoteControlCustomContentAction();
        action.setHostname(DeviceUtils.getDeviceName(YsCoreSDK.getInstance().getContext()));
        action.setUsername("");
        action.setHeaderUrl("");
        action.setTargetCode(mRemoteControlDeviceCode);
        action.setDeviceCode(MMKVUtil.getDeviceCode());
        action.setPlatform("Android");
        try {
            UserBean user = ARouterServiceProvider.provide(AccountNavigator.UserService.class, "/UserService/GetUser").getUser();
            if (user != null) {
                action.setUsername(user.getNickName());
                action.setHeaderUrl(user.headPortraitUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSocketRemoteControlReqCancelAction cancelAction = new WebSocketRemoteControlReqCancelAction();
        cancelAction.setTargetCode(mRemoteControlDeviceCode);
        cancelAction.setCustomContent(action);
        webSocketManager.cancelRemoteControl(cancelAction);
    }

    /**
     * Turns the pair response into SDK parameters, installs the callbacks that drive the rest of
     * the session and starts the downside. A cancel counts only if it is recent: with cancelTime
     * 10000, a call at 10600 (600 ms later) keeps the flag and returns, while a call at 11500
     * (1500 ms later) clears the flag first and carries on. A surviving flag is used up here, so
     * only one callback is dropped.
     */
    private void startConnectSdk(ConferenceResponse conferenceResponse, WebSocketRemoteControlRespAction respAction, String pwd) {
        LogUtils.i(TAG, "startConnectSdk: 开始初始化ezsdk");
        if (System.currentTimeMillis() - cancelTime > 1000) {
            cancelRequested = false;
        }
        if (cancelRequested) {
            cancelRequested = false;
            LogUtils.i(TAG, "startConnectSdk 取消后的回调，忽略掉");
            return;
        }
        // Credentials and pair id from the WebSocket response; getPairId and the start and end
        // logs read pairId from here.
        downsideParam.appId = respAction.getAppId();
        downsideParam.customId = respAction.getCustomId();
        downsideParam.token = respAction.getRtcToken();
        downsideParam.pairId = respAction.getPairId();
        //防止密码为空
        if (pwd != null) {
            downsideParam.password = pwd;
        } else {
            downsideParam.password = "";
        }
        // Fixed SDK options follow: empty log and file paths, option 0, peer-to-peer off and
        // language 1.
        downsideParam.platformUrl = (HttpCache.getInstance().getOpenUrl());
        downsideParam.logPath = "";
        downsideParam.filePath = "";
        downsideParam.option = 0;
        downsideParam.enableP2p = false;
        downsideParam.language = 1;
        VtmParam vtmParam = new VtmParam();
        vtmParam.pairId = respAction.getPairId();
        // vtmAddress has the form host:port; for abc:8000 the port is 8000 and the IP is abc.
        // Without a colon, VtmParam keeps its default IP and port, and a non-numeric port makes
        // parseInt throw out of this method before startDownside runs.
        String vtmAddress = conferenceResponse.getData().getConferenceInfos().getVtmAddress();
        if (vtmAddress != null && vtmAddress.contains(":")) {
            vtmParam.vtmPort = Integer.parseInt(vtmAddress.split(":")[1]);
            vtmParam.vtmIp = vtmAddress.split(":")[0];
        }
        vtmParam.publicKey = conferenceResponse.getData().getConferenceInfos().getPublicKey().getKey();
        vtmParam.keyVersion = conferenceResponse.getData().getConferenceInfos().getPublicKey().getVersion();
        downsideParam.vtmInfo = vtmParam;
        // Pair result from the SDK. It first copies the responder's reqId, platform and pair id
        // into the session fields, so every event reported afterwards carries them. The success
        // branch checks cancelRequested without any time window, so a cancel that slipped past
        // startConnectSdk still tears the session down.
        downsideParam.cb1 = new EzDeskApi.PairCallback() {
            @Override
            public void onPairResult(int errorCode, int pid, int wndId) {
                LogUtils.d(TAG, "onPairResult : errorCode=" + errorCode + " pid=" + pid + " wndId=" + wndId);
                RemoteControlCustomContentAction remoteControlCustomContentAction = JSONUtil.fromJsonToClass(respAction.getCustomContent(), RemoteControlCustomContentAction.class);
                if (!TextUtils.isEmpty(respAction.getReqId())) {
                    reqId = respAction.getReqId();
                }
                if (remoteControlCustomContentAction != null && !TextUtils.isEmpty(remoteControlCustomContentAction.getPlatform())) {
                    controlledPlatform = remoteControlCustomContentAction.getPlatform();
                }
                pairId = respAction.getPairId();
                if (errorCode == 0) {
                    RemoteControlEvent.sendPairSuccessEvent("biz_control");
                    LogUtils.d(TAG, "onPairResult errorCode == 0 成功回调");
                    if (cancelRequested) {
                        cancelRequested = false;
                        stopConnectSdk();
                        LogUtils.d(TAG, "onPairResult 取消后的回调，忽略掉");
                        return;
                    }
                    // Saves the password for the target only after a successful password pair;
                    // unlockScreen and later requests read it back.
                    if (startParam.isNeedAuth()) {
                        //保存设备信息
                        MMKVUtil.saveDeviceLocalInfoWithFiles(startParam.getTargetCode(), pwd, null);
                    }
                    if (rnRemoteControlListener != null) {
                        LogUtils.d(TAG, "onPairResult rnRemoteControlListener != null 成功回调");
                        rnRemoteControlListener.onRemoteControlConnected(startParam.getTargetCode());
                        rnRemoteControlListener = null;
                    }

                    // Jump sessions keep the responder's content for the start and end logs, tell
                    // the controlled side over the WebSocket that pairing succeeded (with a random
                    // message id), and open the control page.
                    if (startParam != null && startParam.isNeedJump()) {
                        startStream();
                        customContent = remoteControlCustomContentAction;

                        WebSocketRemotePairResultReqAction pairResultReqAction = new WebSocketRemotePairResultReqAction();
                        RemoteControlPairResultContentAction pairResultContentAction = new RemoteControlPairResultContentAction();
                        pairResultContentAction.setId(UUID.randomUUID().toString());
                        pairResultContentAction.setBody(true);
                        pairResultContentAction.setPairId(respAction.getPairId());
                        pairResultContentAction.setTimestamp(System.currentTimeMillis());
                        pairResultReqAction.setCustomContent(pairResultContentAction);
                        pairResultReqAction.setTargetCode(startParam.getTargetCode());
                        String json = JSONUtil.toJson(pairResultReqAction);
                        webSocketManager.sendMessage(json);

                        ARouter.getInstance().build("/remote/control/RemoteControlActivity").withString("control_type", startParam.getControlType()).navigation();
                        RemoteControlEvent.sendEnterControlPageEvent();
                    }

                } else {
                    // Failure path: reports the SDK error code, tells a jump session's peer that
                    // the pair failed, notifies the RN listener, and then stopConnectSdk resets
                    // everything.
                    RemoteControlEvent.sendPairFailEvent(errorCode + "", "onPairResult失败", "biz_control");
                    reportSessionStart("" + errorCode, "onPairResult失败", false);
                    if (startParam != null && startParam.isNeedJump()) {
                        //发送失败回调给被控端
                        WebSocketRemotePairResultReqAction pairResultReqAction = new WebSocketRemotePairResultReqAction();
                        RemoteControlPairResultContentAction pairResultContentAction = new RemoteControlPairResultContentAction();
                        pairResultContentAction.setId(UUID.randomUUID().toString());
                        pairResultContentAction.setBody(false);
                        pairResultContentAction.setPairId(respAction.getPairId());
                        pairResultContentAction.setTimestamp(System.currentTimeMillis());
                        pairResultReqAction.setCustomContent(pairResultContentAction);
                        pairResultReqAction.setTargetCode(startParam.getTargetCode());
                        String json = JSONUtil.toJson(pairResultReqAction);
                        webSocketManager.sendMessage(json);
                    }

                    if (rnRemoteControlListener != null) {
                        rnRemoteControlListener.onRemoteControlConnectedFailed(startParam.getTargetCode(), errorCode, "");
                        rnRemoteControlListener = null;
                    }
                    stopConnectSdk();
                }
            }
        };
        // Peer quit ends the session with code 2 and peer timeout, below, with code 1; both call
        // onPeerQuit on the listener before stopConnectSdk clears it.
        downsideParam.cb2 = new EzDeskApi.PeerQuitCallback() {
            @Override
            public void onPeerQuit() {
                LogUtils.d(TAG, "onPeerQuit ");
                RemoteControlEvent.sendSdkConnectionLostEvent("2", "biz_control");
                reportSessionEnd("2", "onPeerQuit", 0);
                if (remoteControlListener != null) {
                    remoteControlListener.onPeerQuit();
                }
                stopConnectSdk();
            }
        };
        downsideParam.cb3 = new EzDeskApi.PeerTimeoutCallback() {
            @Override
            public void onPeerTimeout() {
                LogUtils.d(TAG, "onPeerTimeout ");
                RemoteControlEvent.sendSdkConnectionLostEvent("1", "biz_control");
                reportSessionEnd("1", "onPeerTimeout", 0);
                if (remoteControlListener != null) {
                    remoteControlListener.onPeerQuit();
                }
                stopConnectSdk();
            }
        };
        // Before a pair sets customContent, stopConnectSdk uploads no end log, so it is built here
        // from the response's custom content.
        downsideParam.cb4 = new EzDeskApi.QuitCallback() {
            @Override
            public void onQuit() {
                RemoteControlCustomContentAction remoteControlCustomContentAction = JSONUtil.fromJsonToClass(respAction.getCustomContent(), RemoteControlCustomContentAction.class);
                if (customContent == null) {
                    uploadEndLog(remoteControlCustomContentAction);
                }
                LogUtils.d(TAG, "onQuit ");
                // The listener is called before stopConnectSdk, because resetParams inside it
                // drops the listener.
                if (remoteControlListener != null) {
                    remoteControlListener.onQuit();
                }
                stopConnectSdk();
            }
        };
        downsideParam.cb5 = new EzDeskApi.MessageCallback() {
            @Override
            public void onMessage(String s) {

            }
        };
        downsideParam.cb6 = new EzDeskApi.ChatCallback() {
            @Override
            public void onChat(String s) {

            }
        };

        // 将码流数据送入播放器
        downsideParam.cb7 = new EzDeskApi.FrameCallback() {
            @Override
            public void onFrame(byte[] bytes, int length, int type) {
                // Frames that arrive before initPlayer, or in sessions without jump, find no
                // player and are dropped.
                if (player != null) {
                    player.inputData(port, bytes, length);
                }
            }
        };

        // 生成当前时间的时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        // Each SDK start gets its own log file under the EzDesk file directory, named by the
        // local-time pattern above with a .log suffix.
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));

        // 创建日志文件，路径和名字，带有日期时间戳
        File logFile = new File(FileUtil.getEzdeskFileDir() + "/" + timestamp + ".log");
        // 设置日志级别
        int logLevel = YsCoreSDK.getInstance().isDebug() ? 4 : 3;

        // 设置SDK日志回调
        EzDeskApi.getInstance().ezdeskSetLogCallback(logLevel, new EzDeskApi.LogCallback() {
            @Override
            public void onLog(int level, String message) {
                LogUtils.d("ezDesk", message);  // 打印到 Logcat
                // 将日志输出到文件
                try {
                    // The writer is opened in append mode and closed for each message, so all
                    // lines from one start collect in one file; write failures are only logged.
                    FileWriter writer = new FileWriter(logFile, true);
                    writer.write(message + System.lineSeparator());  // 写入日志消息并换行
                    writer.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "写入日志文件失败: " + e.getMessage());
                }
            }
        });

        // 设置SDK事件上报回调
        EzDeskApi.getInstance().ezdeskSetReoprtCallback(new EzDeskApi.ReportEventCallback() {
            @Override
            public void onReportEvent(int flags, String message) {
                LogUtils.d("onReportEvent flags=" + flags + "==;" + message);
                // Each SDK report message is forwarded unchanged to the analytics uploader.
                SdkDcLogReportUtil.sendSdkEvent(message);
            }
        });

        // The callbacks and log hooks are installed before startDownside, so SDK events raised
        // during the start itself are captured.
        handle = EzDeskApi.getInstance().startDownside(downsideParam);
        // A zero handle counts as a failed start: code 90003 goes to the pair-failure and
        // session-start reports and to the RN listener, which is not cleared here but is dropped
        // by resetParams.
        if (handle == 0) {
            RemoteControlStartParam param = this.startParam;
            String targetCode = param != null ? param.getTargetCode() : "";
            RemoteControlEvent.sendPairFailEvent(90003 + "", "sdk启动失败-没有获取到handle", "biz_control");
            reportSessionStart(90003 + "", "sdk启动失败-没有获取到handle", false);
            if (rnRemoteControlListener != null) {
                rnRemoteControlListener.onRemoteControlConnectedFailed(targetCode, 90003, "sdk启动失败-没有获取到handle");
            }
            LogUtils.i(TAG, "isControlStart -> false, reason=startDownside_handle_0, targetCode=" + targetCode + ", cleanup=resetParams");
            resetParams();
        } else {
            LogUtils.d(TAG, "handle : 远控发起后返回的句柄" + handle);
            // The player is set up only with a valid handle, and initPlayer itself acts only for
            // jump sessions.
            initPlayer();
        }
    }

    /**
     * 判断是否正在控制指定的被控端
     *
     * @param controlledCode 被控端编码
     * @return 如果正在控制返回 true，否则返回 false
     */
    public boolean isControlling(String controlledCode) {
        // True only when the code is non-empty, equals the current target and an SDK handle is
        // live; a pending pair request with no handle yet returns false.
        if (controlledCode == null || controlledCode.isEmpty()) return false;
        return startParam != null && controlledCode.equals(startParam.getTargetCode()) && handle != -1;
    }

    /**
     * Posts the end-of-control record only for jump sessions with non-null content. The pair id
     * comes from downsideParam, so this must run before resetParams replaces that object, which is
     * why stopConnectSdk calls it before resetting.
     */
    private void uploadEndLog(RemoteControlCustomContentAction remoteControlCustomContentAction) {
        String targetCode = remoteControlCustomContentAction != null ? remoteControlCustomContentAction.getTargetCode() : null;
        LogUtils.i(TAG, "uploadEndLog 上传结束控制记录 targetCode=" + targetCode);

        //需要跳转的，才进行上报
        if (startParam != null && startParam.isNeedJump() && remoteControlCustomContentAction != null) {
            LogUtils.i(TAG, "uploadEndLog 上传结束控制记录 targetCode=" + targetCode);
            UploadEndLogRequest uploadEndLogRequest = new UploadEndLogRequest();
            uploadEndLogRequest.setControlDeviceCode(remoteControlCustomContentAction.getDeviceCode());
            uploadEndLogRequest.setControlledDeviceCode(remoteControlCustomContentAction.getTargetCode());

            uploadEndLogRequest.setPid(downsideParam.pairId);
            // Any exception from reading the control type is printed, and the request goes out
            // without it.
            try {
                uploadEndLogRequest.setLogType(remoteControlCustomContentAction.getControlType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            RemoteControlApi.uploadEndLog(uploadEndLogRequest, new SaasCallback<AccountBaseResponse>() {
                @Override
                public void onSuccess(AccountBaseResponse response) {
                    LogUtils.i("RemoteControlPresenter", "uploadEndLog 上报成功");
                }

                @Override
                public void onError(SaasError error) {
                    LogUtils.e("RemoteControlPresenter", "uploadEndLog 上报失败");
                }
            });
        }
    }


    public void setRnRemoteControlListener(RnRemoteControlListener rnRemoteControlListener) {
        this.rnRemoteControlListener = rnRemoteControlListener;
    }

    /**
     * Mouse input is sent only for control type "1" with a live handle; other control types ignore
     * it.
     */
    public void sendMouseInput(int event, int mouseX, int mouseY, int wheelDelta, int keysState) {
        if ("1".equals(this.startParam.getControlType())) {
            if (handle != -1) {
                EzDeskApi.getInstance().ezdeskMouseInput(handle, event, mouseX, mouseY, wheelDelta, keysState);
            }
        }
    }

    /**
     * Key events need only a live handle, whatever the control type.
     */
    public void sendKeyInput(int key, int value) {
        if (handle != -1) {
            EzDeskApi.getInstance().ezdeskKeyboardInput(handle, key, value);
        }
    }

    /**
     * Callbacks to the control page when the session ends locally or when the peer leaves or times
     * out.
     */
    public interface RemoteControlListener {
        void onQuit();

        void onPeerQuit();
    }

    /**
     * One-shot result of a connection attempt; each caller nulls the listener right after calling
     * it, except the zero-handle path, which relies on resetParams.
     */
    public interface RnRemoteControlListener {
        void onRemoteControlConnected(String targetCode);

        void onRemoteControlConnectedFailed(String targetCode, int errorCode, String errorMsg);
    }

    /** 上报 session start */
    private void reportSessionStart(String code, String msg, boolean success) {
        // Sends at most one start event per session, and none without start parameters. The pair
        // id prefers the one from the pair result, falling back to downsideParam. Duration is
        // measured only on success: connectedTime 1000 and now 3500 report 2500, while failures,
        // or a timer that never started, report 0.
        if (sessionStartSent || startParam == null) return;

        RemoteControlSessionEvent.StartParams params = new RemoteControlSessionEvent.StartParams();
        params.pairId = !TextUtils.isEmpty(pairId) ? pairId : downsideParam.pairId;
        params.controlDeviceCode = MMKVUtil.getDeviceCode();
        params.controlOsType = "Android";
        params.controlledDeviceCode = startParam.getTargetCode();
        params.controlledOsType = controlledPlatform;
        params.controlType = getControlType();
        params.code = code;
        params.msg = msg;
        params.connectedTime = (success && connectedTime > 0)
                ? System.currentTimeMillis() - connectedTime : 0;
        params.linkPwdType = linkPwdType;
        params.cid = reqId;

        RemoteControlSessionEvent.sendStart(params);
        sessionStartSent = true;
    }

    /** 上报 session end */
    private void reportSessionEnd(String code, String msg, int endType) {
        // Needs startTime, which only reportConnected sets. Total duration is now minus startTime,
        // so a session started at 10000 and ended at 70000 reports 60000.
        if (sessionEndSent || startTime <= 0 || startParam == null) return;

        RemoteControlSessionEvent.EndParams params = new RemoteControlSessionEvent.EndParams();
        params.pairId = !TextUtils.isEmpty(pairId) ? pairId : downsideParam.pairId;
        params.controlDeviceCode = MMKVUtil.getDeviceCode();
        params.controlOsType = "Android";
        params.controlledDeviceCode = startParam.getTargetCode();
        params.controlledOsType = controlledPlatform;
        params.controlType = getControlType();
        params.code = code;
        params.msg = msg;
        params.totalDuration = System.currentTimeMillis() - startTime;
        params.endType = endType;
        params.cid = reqId;

        RemoteControlSessionEvent.sendEnd(params);
        sessionEndSent = true;
    }

    /**
     * Falls back to 1 when the control type is null or not a number.
     */
    private int getControlType() {
        try {
            return Integer.parseInt(this.startParam.getControlType());
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Describes the controlled side from the responder's content. A non-empty temporary password
     * is used; otherwise the password saved for the target, if any.
     */
    @NonNull
    private ControlledInfo buildControlledInfo(RemoteControlCustomContentAction remoteControlCustomContentAction) {
        ControlledInfo controlledInfo = new ControlledInfo();
        controlledInfo.setDeviceCode(remoteControlCustomContentAction.getTargetCode());
        controlledInfo.setUsername(remoteControlCustomContentAction.getUsername());
        controlledInfo.setHostname(remoteControlCustomContentAction.getHostname());
        controlledInfo.setHeaderUrl(remoteControlCustomContentAction.getHeaderUrl());
        controlledInfo.setPlatform(remoteControlCustomContentAction.getPlatform());
        if (remoteControlCustomContentAction.getTempPassword() != null && !remoteControlCustomContentAction.getTempPassword().isEmpty()) {
            controlledInfo.setPassword(remoteControlCustomContentAction.getTempPassword());
        } else {
            RemoteControlDeviceInfoLocal infoLocal = MMKVUtil.getDeviceLocalInfo(startParam.getTargetCode());
            if (infoLocal != null) {
                controlledInfo.setPassword(infoLocal.getPassword());
            }
        }
        return controlledInfo;
    }
}
