/*
 * Keeps one WebSocket to the remote-control server alive and carries the remote-control protocol
 * over it, for both the side that starts a session and the side being controlled. startConnect or
 * connect opens a socket through a shared OkHttp client. The opened socket triggers a heartbeat, a
 * device report and a register request, and the register_resp reply sets the registered flag.
 * Reconnects are driven by closes, failures, heartbeat timeouts, network broadcasts, app state
 * changes and foreground-service checks, using an 800 ms quick retry or exponential backoff.
 * Inbound text is posted to the main thread and routed by serverType. For incoming control
 * requests the code checks passwords, shows a confirmation dialog or notification, and then
 * fetches conference info over HTTP.
 */
package com.ys7.saas.common;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.oblatix.ezdesign.modal.EDAlert;
import com.oblatix.ezdesksdk.http.ConferenceResponse;
import com.ys7.saas.common.action.DisconnectRemoteControlNoticeEvent;
import com.ys7.saas.common.action.RemoteControlCustomContentAction;
import com.ys7.saas.common.action.RemoteControlCustomContentActionNoAuth;
import com.ys7.saas.common.action.WebSocketHeartReqAction;
import com.ys7.saas.common.action.WebSocketRegisterReqAction;
import com.ys7.saas.common.action.WebSocketRemoteControlReqAction;
import com.ys7.saas.common.action.WebSocketRemoteControlReqCancelAction;
import com.ys7.saas.common.action.WebSocketRemoteControlReqNoAuthAction;
import com.ys7.saas.common.action.WebSocketRemoteControlRespAction;
import com.ys7.saas.common.action.WebSocketReportDeviceReqAction;
import com.ys7.saas.common.core.accessibility.AccessibilityUtils;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.dclog.remotecontrol.RemoteControlEvent;
import com.ys7.saas.common.core.dclog.remotecontrol.params.PairRequestSendEventParams;
import com.ys7.saas.common.core.dclog.remotecontrol.params.SocketDisconnectEventParams;
import com.ys7.saas.common.core.event.RequestRecordServiceBeforeStartControlledEvent;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.core.router.remote_message.RemoteMessageNavigator;
import com.ys7.saas.common.core.ui.widget.TopPushDialogManager;
import com.ys7.saas.common.core.util.AndroidUtil;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.core.util.DeviceUtils;
import com.ys7.saas.common.core.util.LocalInfo;
import com.ys7.saas.common.core.util.NetworkUtil;
import com.ys7.saas.common.core.util.NotificationUtils;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.AndroidDeviceUtil;
import com.ys7.saas.tools.JSONUtil;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.common.http.constant.HttpSPKeys;
import com.ys7.saas.tools.SPUtil;
import com.ys7.saas.tools.PasswordGenerator;
import com.ys7.saas.tools.socket.RemoteControlDeviceInfoLocal;

import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Singleton whose state is touched from OkHttp callback threads, the main-thread Handler and
 * callers of the public methods; the connection flags are volatile so each thread reads the latest
 * value, while the counters and timestamps are plain fields.
 */
public class WebSocketManager {
    private static final String TAG = "WebSocketManager";
    /**
     * Interval between application-level heartbeats; each successful send posts the next one this
     * far ahead.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 10000L;
    /**
     * If no inbound text has arrived for more than this long when a heartbeat is due, the socket
     * is treated as dead and forceReconnect runs; with a 10 s interval that is roughly four missed
     * heartbeats.
     */
    private static final long HEARTBEAT_TIMEOUT_MS = 40000L;
    /**
     * First backoff delay; computeReconnectDelay doubles it per attempt up to
     * RECONNECT_MAX_DELAY_MS.
     */
    private static final long RECONNECT_BASE_DELAY_MS = 3000L;
    private static final long RECONNECT_MAX_DELAY_MS = 60000L;
    /**
     * Fixed delay used by reconnectNow, which skips backoff for triggers such as a network change
     * or returning to the foreground.
     */
    private static final long RECONNECT_NOW_DELAY_MS = 800L;
    /**
     * Two register sends closer together than this are collapsed into one by sendRegister.
     */
    private static final long REGISTER_MIN_INTERVAL_MS = 800L;
    /**
     * A register request without a register_resp for this long is considered lost, and
     * sendRegister may send again.
     */
    private static final long INFLIGHT_TIMEOUT_MS = 20000L;
    private static final String KEEPALIVE_LOG_PREFIX = "[WS-KEEPALIVE]";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile WebSocketManager instance;
    /**
     * Chosen in startConnect; connect repeats the same choice if it runs while this is still null
     * or empty.
     */
    private String serverUrl;

    private OkHttpClient httpClient;
    /**
     * The socket currently owned by the manager. Callbacks compare their socket against this
     * field, so any socket that has been cancelled or replaced is treated as stale.
     */
    private volatile WebSocket webSocket;
    /**
     * True only between onOpen of the current socket and its close, failure, cancellation or a
     * manual disconnect.
     */
    private volatile boolean connected = false;
    /**
     * Set only by a register_resp with code 200; cleared whenever the socket ends or is reset.
     */
    private volatile boolean registered = false;
    /**
     * True from the moment connect calls newWebSocket until onOpen or the end of the socket; while
     * true, new connect and reconnect attempts are skipped.
     */
    private volatile boolean connecting = false;
    /**
     * Guards against duplicate register sends; cleared by any register_resp, a failed send, the 20
     * s timeout in sendRegister, or a socket reset.
     */
    private volatile boolean registerInFlight = false;
    /**
     * Time of the last register send; it is kept after a failed send so the 800 ms throttle still
     * applies.
     */
    private volatile long registerSentAtMs = 0L;
    /**
     * Feeds the backoff; reset to 0 by onOpen and disconnect, and raised by reconnectNow and
     * scheduleReconnect.
     */
    private int reconnectAttempts = 0;
    /**
     * Set only by disconnect and cleared by startConnect and onOpen; while set, shouldKeepAlive is
     * false and every reconnect path stops.
     */
    private boolean manualDisconnect = false;
    /**
     * Tracks whether reconnectRunnable is posted; it drives logging and the reconnect_cancel log
     * line, not the scheduling itself.
     */
    private boolean reconnectScheduled = false;
    private boolean networkReceiverRegistered = false;
    /**
     * Both timestamps are refreshed on open and on every inbound text frame, not only on heartbeat
     * replies; sendHeartbeat measures its timeout from lastHeartAckMs.
     */
    private long lastActivityMs = 0L;
    private long lastHeartAckMs = 0L;
    /**
     * Used only to log how long the app was in the background when it returns to the foreground.
     */
    private long backgroundSinceMs = 0L;

    /**
     * Every timer here (heartbeat, reconnect, dialog countdown, password-request timeout) and
     * every listener dispatch runs on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The heartbeat payload never changes, so it is serialized once and reused by sendHeartbeat
     * and mainListener.onConnected.
     */
    private final String heartJson = JSONUtil.toJson(new WebSocketHeartReqAction());
    /**
     * The scheduled flag is cleared before connect so that connect's own cancelReconnect call does
     * not log this run as a cancellation.
     */
    private final Runnable reconnectRunnable = () -> {
        reconnectScheduled = false;
        logKeepAliveState("reconnect_execute", "attempt=" + reconnectAttempts);
        connect();
    };
    /**
     * Listens for the legacy connectivity broadcast and hands it to handleNetworkChange;
     * registerNetworkReceiver registers it once on the application context.
     */
    private final android.content.BroadcastReceiver networkReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                handleNetworkChange("system_broadcast");
            }
        }
    };
    /**
     * Set by startRemoteControl when the caller needs a pair id; when non-empty it replaces the
     * temp password in the join request that requestVtmInfo builds.
     */
    private String pendingPairId = "";
    /**
     * Mirrors the needPairId argument of the last startRemoteControl call; when false,
     * pendingPairId is ignored even if set.
     */
    private boolean usePendingPairId = true;
    /**
     * The confirmation dialog currently shown, if any; the countdown and the button handlers read
     * and clear it.
     */
    private EDAlert confirmDialog;
    /**
     * These views come from the last buildRequestDialogView call; countdownRunnable updates
     * messageView and applyControlMode reads the radio controls.
     */
    private TextView messageView;
    private RadioGroup controlModeGroup;
    private RadioButton watchOnlyButton;
    /**
     * Last remote_control_resp parsed by mainListener; its code and message feed the error
     * callback when the request failed.
     */
    private WebSocketRemoteControlRespAction lastRespAction;
    private final Runnable heartbeatRunnable = this::sendHeartbeat;
    /**
     * Seconds left on the dialog; the caller's countDown argument overwrites this value before
     * each dialog is shown.
     */
    private int countdownSeconds = 60;
    public static final int DEFAULT_COUNTDOWN_SECONDS = 20;
    String defaultCode = "103069801";
    /**
     * Ticks once a second while a confirmation dialog is up. A dialog started with 20 gets its
     * first tick at 1 s, reaches 0 at 20 s, and times out on the run at about 21 s: the dialog is
     * dismissed and error 99 is sent back.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                if (confirmDialog != null && messageView != null) {
                    messageView.setText(buildCountdownMessage());
                }
                mainHandler.postDelayed(this, 1000);
            } else {
                countdownSeconds = 60;//出现超时后，重置倒计时为默认60s
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                // replyControlledError also clears the controlled session flag and the pending
                // request.
                replyControlledError(99, "用户操作超时");
            }
        }
    };
    /**
     * Posted 20 s after a password-protected request passes the check;
     * cancelHasPwdRequestCountDown removes it once the user is shown a dialog or the request is
     * accepted without one. When it fires, it withdraws notification 10003, ends the session,
     * forgets the stored request and sends error 99.
     */
    private final Runnable hasPwdTimeoutRunnable = () -> {
        LogUtils.debug(TAG, "hasPwdRequestCountDown,有密码请求20秒超时处理");
        NotificationUtils.cancelNotification(LocalInfo.getInstance().getApplication(), 10003);
        RemoteControlledManager.getInstance().sessionActive = false;//超时了，清除会话
        MMKVUtil.setLastRequestControlledData("");
        replyControlledError(99, "用户操作超时");
    };

    /**
     * Callback set used both by the private mainListener and by external listeners added through
     * addListener; mainListener receives each call on the main thread and forwards it.
     */
    public interface WebSocketEventListener {
        void onConnected();
        void onDisconnected();
        void onRegistered();
        void onFailure2(Throwable t, Response response);

        void onMessage(String s);
    }
    /**
     * A HashSet, so adding the same listener twice has no effect; mainListener iterates over it on
     * the main thread.
     */
    private final HashSet<WebSocketEventListener> eventListeners = new HashSet<>();

    /**
     * One client serves every socket this manager opens. The pingInterval makes OkHttp itself send
     * ping frames, and a missing pong surfaces as onFailure, which leads to a reconnect.
     */
    private WebSocketManager() {
        httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(5, TimeUnit.SECONDS)
                //设置连接超时时间
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                //给用于测试连接的 ping 消息握手间隔时间。客户端定期发送 ping 消息到服务器上。如果服务器没有响应 pong消息，那么该连接就被认为失败了。这也允许客户端在断开后重新连接
                .pingInterval(Duration.ofSeconds(10))
                // 设置连接池为5个长连接, 5分钟不活动就回收
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES))
                .build();


    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from each building an instance.
     */
    public static WebSocketManager getInstance() {
        if (instance == null) {
            synchronized (WebSocketManager.class) {
                if (instance == null) {
                    instance = new WebSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册
     */
    public void sendRegister() {
        // A socket marked connected but null is repaired here and a quick reconnect is requested;
        // registering waits for the new onOpen, whose handler calls sendRegister again.
        if (repairStateIfNeeded("register", true)) {
            return;
        }
        if (registered) {
            logKeepAliveState("register_skip", "already_registered");
            return;
        }
        long now = System.currentTimeMillis();
        // While a request is in flight, a new send waits for its reply. For example, with a send
        // at t=0, calls at t=5 s are skipped, and a call at t=25 s resets the flag and proceeds. A
        // zero send time is treated as still waiting.
        if (registerInFlight) {
            long waitMs = now - registerSentAtMs;
            if (registerSentAtMs <= 0L || waitMs < INFLIGHT_TIMEOUT_MS) {
                logKeepAliveState("register_skip", "in_flight=true, inflightMs=" + waitMs);
                return;
            }
            registerInFlight = false;
            logKeepAliveState("register_inflight_timeout_reset", "inflightMs=" + waitMs);
        }
        // After an in-flight reset, the gap is already at least 20 s, so this check only stops
        // rapid repeats such as two triggers within 800 ms.
        if (now - registerSentAtMs < REGISTER_MIN_INTERVAL_MS) {
            logKeepAliveState("register_skip", "too_frequent_ms=" + (now - registerSentAtMs));
            return;
        }
        WebSocketRegisterReqAction action = new WebSocketRegisterReqAction();
        action.setClientCode(MMKVUtil.getDeviceCode());
        // Returns without a log line, so a register attempt on a dead socket only shows up through
        // the caller's own logging.
        if (!connected || webSocket == null) {
            return;
        }
        String json = JSONUtil.toJson(action);
        LogUtils.debug(TAG,"register: "+ json);
        // The flag is set before the send, so a second call arriving during the send is already
        // blocked.
        registerInFlight = true;
        registerSentAtMs = now;
        boolean sent = webSocket.send(json);
        LogUtils.debug(TAG,"发送 register指令: " + sent);
        // OkHttp's send returns false when the socket is closing or closed, or when its outgoing
        // buffer is full; the flag is then cleared, but the send time stays so a retry within 800
        // ms is still skipped.
        if (!sent) {
            registerInFlight = false;
            logKeepAliveState("register_send_fail", "clientCode=" + action.getClientCode());
        }
    }

    /**
     * 上报
     * */
    public void reportDevice() {
        // Builds the device report from stored values and system info and sends it through
        // reportDevice(action), which drops it when the socket is down. The macAddress field
        // carries the Android device id, and the cpu, storage and board fields are sent empty.
        WebSocketReportDeviceReqAction action = new WebSocketReportDeviceReqAction();
        action.setDeviceCode(MMKVUtil.getDeviceCode());
        action.setHostName(DeviceUtils.getDeviceName(YsCoreSDK.getInstance().getContext()));
        action.setOsType("Android");
        action.setOsVersion(Build.VERSION.RELEASE);
        action.setCpuInfo("");
        action.setMacAddress(AndroidDeviceUtil.getAndroidDeviceId(LibToolsSDK.getInstance().getContext()));
        action.setStorageInfo("");
        action.setSafePassword(MMKVUtil.getDeviceSafePwd());
        action.setSystemBoardInfo("");
        action.setClientVersion(AndroidUtil.getVersionCode(LibToolsSDK.getInstance().getContext()));
        reportDevice(action);
    }

    /**
     * Only empties the pair id; usePendingPairId keeps its value.
     */
    public void clearPairId() {
        this.pendingPairId = "";
    }

    /**
     * Public entry point. It clears the manual flag so reconnect paths work again, makes sure the
     * network receiver is registered, picks the server URL and then calls connect.
     */
    public void startConnect() {
        manualDisconnect = false;
        repairStateIfNeeded("startConnect", false);
        registerNetworkReceiver();
        if (connecting) {
            logKeepAliveState("start_connect_skip", "already_connecting=true");
            return;
        }
        // A live socket only needs registration; opening another socket would replace the current
        // one.
        if (connected && webSocket != null) {
            logKeepAliveState("start_connect_skip", "already_connected");
            if (!registered) {
                sendRegister();
            }
            return;
        }
        // The address is chosen by a substring of the HTTP host: a host containing test12 or
        // test13 gets the matching test endpoint, and any other host gets the default one.
        serverUrl = "wss://es.service.example/ws/remote/tool";
        if (HttpCache.getInstance().getHost().contains("test12")) {
            serverUrl = "wss://test12es.service.example/ws/remote/tool";
        } else if (HttpCache.getInstance().getHost().contains("test13")) {
            serverUrl = "wss://test13es.service.example/ws/remote/tool";
        }
        // A stored WebSocket address wins over the fixed ones, as the server setting does for HTTP.
        if (!TextUtils.isEmpty(SPUtil.getString(HttpSPKeys.KEY_WEBSOCKET_CONFIG, null))) {
            serverUrl = SPUtil.getString(HttpSPKeys.KEY_WEBSOCKET_CONFIG, null);
        }
        logKeepAliveState("start_connect", "serverUrl=" + serverUrl);
        connect();
    }

    /**
     * 由前台服务触发的保活检查
     */
    public void ensureConnectedFromForegroundService(String source) {
        // Keep-alive check called by a foreground service with a label for the logs. It does
        // nothing unless the user is logged in and has a device code; otherwise it registers,
        // waits for a pending connect, or calls startConnect, in that order of preference.
        repairStateIfNeeded("fgs:" + source, false);
        registerNetworkReceiver();
        logKeepAliveState("fgs_ensure", "source=" + source);
        if (!shouldKeepAlive()) {
            logKeepAliveState("fgs_ensure_skip", "source=" + source + ", shouldKeepAlive=false");
            return;
        }
        if (connected) {
            if (!registered) {
                sendRegister();
            }
            return;
        }
        if (connecting) {
            logKeepAliveState("fgs_ensure_skip", "source=" + source + ", already_connecting=true");
            return;
        }
        // startConnect clears manualDisconnect, but shouldKeepAlive has already required it to be
        // false, so a manual disconnect is never undone here.
        startConnect();
    }

    /**
     * 应用前后台切换
     */
    public void onAppStateChanged(boolean foreground, String source) {
        // Going to the background only records the time and leaves the socket open. On return to
        // the foreground the code either finishes registration or, if the socket is not connected
        // and registered, requests an immediate reconnect.
        repairStateIfNeeded("app_state:" + source, false);
        if (foreground) {
            logKeepAliveState("app_foreground", "source=" + source + ", backgroundDurationMs="
                    + (backgroundSinceMs > 0L ? System.currentTimeMillis() - backgroundSinceMs : 0L));
            if (connected && !registered) {
                sendRegister();
                return;
            }
            // reconnectNow itself refuses while a connect is in progress, so a foreground switch
            // during connecting does not start a second socket.
            if (!isReadyToControl() && shouldKeepAlive()) {
                reconnectNow("app_foreground:" + source);
            }
        } else {
            backgroundSinceMs = System.currentTimeMillis();
            logKeepAliveState("app_background", "source=" + source);
        }
    }

    // 标记为已连接但 socket 为空时，修正连接状态
    private boolean repairStateIfNeeded(String source, boolean reconnect) {
        // Returns true only when it had to repair the state, letting callers such as sendRegister
        // abort. The heartbeat chain is not cancelled here, but sendHeartbeat stops by itself once
        // connected is false.
        if (connected && webSocket == null) {
            connected = false;
            connecting = false;
            registered = false;
            registerInFlight = false;
            logKeepAliveState("state_repair", "source=" + source + ", reason=connected_but_socket_null");
            if (reconnect && shouldKeepAlive()) {
                reconnectNow("state_repair:" + source);
            }
            return true;
        }
        return false;
    }

    /**
     * Used when the socket looks alive but is not; cancel drops the connection at once instead of
     * waiting for a close handshake.
     */
    private void forceReconnect(String reason) {
        logKeepAliveState("force_reconnect", "reason=" + reason);
        cancelHeartbeat();
        connected = false;
        connecting = false;
        registered = false;
        registerInFlight = false;
        try {
            if (webSocket != null) {
                webSocket.cancel();
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " forceReconnect cancel error", e);
        }
        // Nulling the field before reconnecting makes the cancelled socket's later onFailure a
        // stale callback, so it cannot tear down the socket opened next.
        webSocket = null;
        reconnectNow(reason);
    }

    /**
     * Quick reconnect after 800 ms. Unlike scheduleReconnect it does not check the network first;
     * connect does that and gives up quietly when offline.
     */
    private void reconnectNow(String reason) {
        if (manualDisconnect || !shouldKeepAlive()) {
            logKeepAliveState("reconnect_now_skip", "reason=" + reason);
            return;
        }
        if (connecting) {
            logKeepAliveState("reconnect_now_skip", "reason=" + reason + ", already_connecting=true");
            return;
        }
        cancelReconnect("reconnectNow:" + reason);
        reconnectScheduled = true;
        // The attempt count still rises, so if this quick attempt fails, the backoff that follows
        // starts one step higher; for example 0 becomes 1, and the next scheduleReconnect then
        // waits 6 s.
        reconnectAttempts = Math.max(1, reconnectAttempts + 1);
        logKeepAliveState("reconnect_now", "reason=" + reason + ", delayMs=800, attempt=" + reconnectAttempts);
        mainHandler.postDelayed(reconnectRunnable, RECONNECT_NOW_DELAY_MS);
    }

    /**
     * Backoff path used after a close or failure: the next attempt number picks the delay.
     */
    private void scheduleReconnect(String reason) {
        int attempt = reconnectAttempts + 1;
        scheduleReconnect(reason, computeReconnectDelay(attempt), attempt);
    }

    // 指数退避：3s 起步，每次翻倍，最大 60s
    private long computeReconnectDelay(int attempt) {
        // Worked values: attempt 1 gives 3000 ms, 2 gives 6000, 3 gives 12000, 4 gives 24000, 5
        // gives 48000, and 6 or more give 60000. Zero or negative attempts are treated as 1.
        int max = Math.max(1, attempt);
        long delayMs = RECONNECT_BASE_DELAY_MS;
        for (int n = 1; n < max; n++) {
            delayMs = Math.min(delayMs * 2L, RECONNECT_MAX_DELAY_MS);
        }
        return Math.min(delayMs, RECONNECT_MAX_DELAY_MS);
    }

    /**
     * Same as the three-argument form with the next attempt number, for callers that pick their
     * own delay.
     */
    private void scheduleReconnect(String reason, long delayMs) {
        scheduleReconnect(reason, delayMs, reconnectAttempts + 1);
    }

    /**
     * Each gate returns without posting anything. With no network nothing is scheduled, and the
     * connectivity broadcast later triggers reconnectNow instead.
     */
    private void scheduleReconnect(String reason, long delayMs, int attempt) {
        if (manualDisconnect) {
            logKeepAliveState("reconnect_skip", "reason=" + reason + ", manualDisconnect=true");
            return;
        }
        if (connecting) {
            logKeepAliveState("reconnect_skip", "reason=" + reason + ", already_connecting=true");
            return;
        }
        if (!shouldKeepAlive()) {
            logKeepAliveState("reconnect_skip", "reason=" + reason + ", shouldKeepAlive=false");
            return;
        }
        // A missing Application skips the network check, so the reconnect is scheduled anyway.
        Application app = LocalInfo.getInstance().getApplication();
        if (app != null && !NetworkUtil.isNetworkAvailable(app)) {
            logKeepAliveState("reconnect_wait_network", "reason=" + reason);
            return;
        }
        // Any pending runnable is removed before posting, so at most one reconnectRunnable is
        // queued at a time.
        reconnectAttempts = Math.max(1, attempt);
        cancelReconnect("schedule_new:" + reason);
        reconnectScheduled = true;
        logKeepAliveState("reconnect_schedule", "reason=" + reason + ", delayMs=" + delayMs + ", attempt=" + reconnectAttempts);
        mainHandler.postDelayed(reconnectRunnable, delayMs);
    }

    /**
     * Always removes the runnable; the log line appears only when a reconnect was really pending.
     */
    private void cancelReconnect(String reason) {
        mainHandler.removeCallbacks(reconnectRunnable);
        boolean wasScheduled = reconnectScheduled;
        reconnectScheduled = false;
        if (wasScheduled) {
            logKeepAliveState("reconnect_cancel", "reason=" + reason);
        }
    }

    /**
     * Refreshes both timestamps, so a fresh socket starts with a full 40 s before a heartbeat
     * timeout can fire.
     */
    private void markActive(String source) {
        lastActivityMs = System.currentTimeMillis();
        lastHeartAckMs = lastActivityMs;
        LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " active source=" + source);
    }

    // 只处理当前 socket 的结束回调，旧 socket 的回调忽略
    private void onSocketEnded(WebSocket socket, String event, String detail, boolean reconnect) {
        // Called from onClosed and onFailure. For the current socket it resets every flag, stops
        // the heartbeat and forgets the socket, then asks for a backoff reconnect if requested.
        if (socket != webSocket) {
            logKeepAliveState("stale_callback_ignore", "event=" + event + ", detail=" + detail);
            return;
        }
        connected = false;
        connecting = false;
        registered = false;
        registerInFlight = false;
        cancelHeartbeat();
        webSocket = null;
        logKeepAliveState(event, detail);
        // The failure path always passes true; scheduleReconnect still refuses when
        // manualDisconnect is set or keep-alive no longer applies.
        if (reconnect) {
            scheduleReconnect(event + ":" + detail);
        }
    }

    /**
     * When the network is reported down nothing is torn down here; the socket's own failure
     * callback handles that. When it comes back, an unregistered socket is registered and a
     * missing socket is reconnected; a connected and registered socket is left alone.
     */
    private void handleNetworkChange(String source) {
        repairStateIfNeeded("network_change:" + source, false);
        Application app = LocalInfo.getInstance().getApplication();
        // With no Application to query, the network is assumed to be available.
        boolean available = app == null || NetworkUtil.isNetworkAvailable(app);
        logKeepAliveState("network_change", "source=" + source + ", available=" + available);
        if (!available) {
            return;
        }
        if (connected && !registered) {
            sendRegister();
            return;
        }
        if (!connected && shouldKeepAlive()) {
            reconnectNow("network_change:" + source);
        }
    }

    /**
     * Handles a remote_control_req on the controlled side. Each rejection replies to the new
     * requester through replyControlledError, which also clears the session flag and the pending
     * request. An accepted request leads either to a confirmation dialog or notification, or
     * straight to onControlInitSuccess.
     */
    private void handleRemoteControlRequest(String msgText) {
        // The current request and mode are saved so that a busy rejection can put back the session
        // that is already running.
        WebSocketRemoteControlReqNoAuthAction activeReqAction = pendingReqAction;
        boolean activeControlModeFull = controlModeFull;
        try {
            // The new request becomes pendingReqAction before any check, because
            // replyControlledError addresses its reply from that field.
            pendingReqAction = JSONUtil.fromJsonToClass(msgText, WebSocketRemoteControlReqNoAuthAction.class);
            if (pendingReqAction != null) {
                pendingReqAction.setRequestTime(System.currentTimeMillis());//开始请求的时间
                // customContent arrives as a JSON string inside the message and is parsed into its
                // own object.
                RemoteControlCustomContentActionNoAuth customContentObj = JSONUtil.fromJsonToClass(pendingReqAction.getCustomContent(), RemoteControlCustomContentActionNoAuth.class);
                if (customContentObj != null) {
                    //判断请求参数，本设备是否开启了被控
                    pendingReqAction.setCustomContentObj(customContentObj);
                    // 步骤一：检查开启被控
                    if (!RemoteControlledManager.getInstance().registered) {
                        replyControlledError(1001, "被控不允许被控");
                        return;
                    }

                    // 判断是否正在主控中
                    if (RemoteControlManager.getInstance().controlStarted) {
                        LogUtils.debug(TAG, "handleRemoteControlled: 【正在主控中】 此设备正在远程协助中，请稍候再试");
                        replyControlledError(40005, "此设备正在远程协助中，请稍候再试");
                        return;
                    }

                    // 判断是否正在被控
                    if (RemoteControlledManager.getInstance().sessionActive) {
                        LogUtils.debug(TAG, "handleRemoteControlled: 【正在被控中】当前正在被控流程中，请稍候再试");
                        replyControlledError(40005, "当前正在被控流程中");
                        // replyControlledError has just cleared the pending request and the
                        // session flag, so both are restored here for the session that is still
                        // active.
                        pendingReqAction = activeReqAction;
                        controlModeFull = activeControlModeFull;
                        //40005  被控设备正在被控中
                        RemoteControlledManager.getInstance().sessionActive = true;
                        return;
                    }
                    // 检查控制权限（已授权无障碍）
                    if (!AccessibilityUtils.isControlPermissionGranted(LifecycleList.getCurrentActivity())) {
                        replyControlledError(40006, "被控权限不满足");
                        return;
                    }
                    //标记当前正在被控流程中
                    RemoteControlledManager.getInstance().sessionActive = true;
                    // Reset to 0 at the start of each accepted controlled session.
                    RemoteControlledManager.getInstance().streamType = 0;
                    // Requests that need no password show the dialog with a 60 s countdown when
                    // the app is in the foreground, or notification 10001 otherwise.
                    if (customContentObj.isReqCtrNoPW()) {
                        // 无密码控制
                        startRemoteToBeControl(customContentObj,60,false);

                    } else {
                        if (checkPassword(customContentObj)) {//有密码校验成功
                            // 20秒内未完成确认，则回复用户操作超时
                            mainHandler.postDelayed(hasPwdTimeoutRunnable, DEFAULT_COUNTDOWN_SECONDS * 1000);
                            Context context = LocalInfo.getInstance().getApplication();
                            Activity currentActivity = LifecycleList.getCurrentActivity();
                            boolean screenOff = AppUtil.isScreenOff(context);
                            // With the screen off, the request is stored as JSON and notification
                            // 10003 is shown. Its PendingIntent opens the flavor-specific activity
                            // with the request time and JSON as extras, and the 20 s timer keeps
                            // running.
                            if (screenOff) {
                                String json = JSONUtil.toJson(pendingReqAction);
                                MMKVUtil.setLastRequestControlledData(json);
                                // Class.forName throws if the activity class is missing; the outer
                                // catch then ends the session without a reply.
                                Intent newIntent = new Intent(context, Class.forName(getRemoteControlActivityName()));
                                newIntent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                newIntent.putExtra("startTime",
                                        pendingReqAction.getRequestTime());
                                newIntent.putExtra("requestData",
                                        json);
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                String actionValue = getActionLabel(context);
                                int appNameResId = context.getResources().getIdentifier("saas_app_name", "string",
                                        context.getPackageName());
                                String title = appNameResId != 0 ? context.getString(appNameResId) : "示例应用";

                                String message = String.format(
                                        context.getString(R.string.no_pwd_request_control_notification),
                                        getRequestUsername(), actionValue);
                                NotificationUtils.showNotification(context, title, message, pendingIntent, 10003);
                            } else if (!MMKVUtil.isRunOnForeground()) {
                                if (AppUtil.isPdaFlavor()) {
                                    cancelHasPwdRequestCountDown();
                                    Intent newIntent = new Intent(context, Class.forName(getRemoteControlActivityName()));
                                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(newIntent);
                                    onControlInitSuccess(customContentObj);
                                }
                                else if (isTargetAllowed(pendingReqAction.getCustomContentObj().getFullPhoneNumber())){
                                    String json = JSONUtil.toJson(pendingReqAction);
                                    MMKVUtil.setLastRequestControlledData(json);
                                    Intent newIntent = new Intent(context, Class.forName(getRemoteControlActivityName()));
                                    newIntent.setFlags(
                                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    newIntent.putExtra("startTime",
                                            pendingReqAction.getRequestTime());
                                    newIntent.putExtra("requestData",
                                            json);
                                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, newIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    String actionValue = getActionLabel(context);
                                    int appNameResId = context.getResources().getIdentifier("saas_app_name", "string",
                                            context.getPackageName());
                                    String title = appNameResId != 0 ? context.getString(appNameResId) : "示例应用";

                                    String message = String.format(
                                            context.getString(R.string.no_pwd_request_control_notification),
                                            getRequestUsername(), actionValue);
                                    NotificationUtils.showNotification(context, title, message, pendingIntent, 10003);
                                }else {
                                    cancelHasPwdRequestCountDown();
                                    EventBus.getDefault().post(new RequestRecordServiceBeforeStartControlledEvent( pendingReqAction.getCustomContentObj(), false));
                                }
                            } else {//在前台
                                // In the foreground the same three-way choice applies, except that
                                // confirmation is a dialog with a 20 s countdown;
                                // showSecondConfirmDialog cancels the 20 s timer itself.
                                if (AppUtil.isPdaFlavor()) {
                                    cancelHasPwdRequestCountDown();
                                    onControlInitSuccess(customContentObj);
                                }else if (isTargetAllowed(pendingReqAction.getCustomContentObj().getFullPhoneNumber())){
                                    getInstance().showSecondConfirmDialog(pendingReqAction,DEFAULT_COUNTDOWN_SECONDS);
                                }else {
                                    cancelHasPwdRequestCountDown();
                                    EventBus.getDefault().post(new RequestRecordServiceBeforeStartControlledEvent( pendingReqAction.getCustomContentObj(), false));
                                }
                            }
                        } else {
                            replyControlledError(2, "密码错误");
                        }
                    }
                } else {
                    replyControlledError(2, "参数错误");
                }
            }

        } catch (Exception e) {
            LogUtils.debug(TAG, "handleRemoteControlled异常：", e);
            RemoteControlledManager.getInstance().sessionActive = false;
        }
    }

    /**
     * Called after a successful register_resp. It tells the RN side through the router service
     * that this device is online; the JSON is built by string concatenation around the stored
     * device code, and nothing is sent if the service is not available.
     */
    private void notifyDeviceOnline() {
        String json = "{\"msgType\": \"device_online\", \"body\": {\"deviceCode\": \"" +
                MMKVUtil.getDeviceCode() + "\"}}";
        IoTProgramNavigator.IoTProgramModuleService service = ARouterServiceProvider.provide(
                IoTProgramNavigator.IoTProgramModuleService.class,
                "/iot_program/rn");
        if (service != null) {
            com.facebook.react.bridge.WritableMap map = com.facebook.react.bridge.Arguments.createMap();
            map.putString("params", json);
            service.sendDeviceStatusEventToRn("deviceStatusNotice", map);
        }
        LogUtils.debug(TAG, "通知RN端本机上线了：" + json);
    }

    /**
     * Opens the remote message page through the router; used by the tap handler of the top push
     * dialog.
     */
    private void openRemoteMessagePage() {
        RemoteMessageNavigator.RemoteMessageService service = ARouterServiceProvider.provide(
                RemoteMessageNavigator.RemoteMessageService.class,
                "/remote_message/service");
        if (service != null) {
            service.openRemoteMessagePage();
        } else {
            LogUtils.error(TAG, "openRemoteMessagePage service is null");
        }
    }

    /**
     * The activity that confirmation notifications open, chosen by flavor; callers resolve it with
     * Class.forName.
     */
    public static String getRemoteControlActivityName() {
        if (AppUtil.isPdaFlavor()) {
            return "com.ys7.sass.main.ui.RemoteControlledActivity";
        } else {
            return "com.ys7.sass.main.ui.MainTabActivity";
        }
    }


    /**
     * controlType 1 maps to the control text and any other value to the watch text; with no
     * pending request the control text is used.
     */
    public String getActionLabel( Context context) {
        // 操作类型文本
        if (this.pendingReqAction == null || this.pendingReqAction.getCustomContentObj() == null) {
            return context.getString(R.string.no_pwd_request_control_action);
        }
        return (this.pendingReqAction.getCustomContentObj().getControlType() == 1) ? context.getString(R.string.no_pwd_request_control_action) : context.getString(R.string.no_pwd_request_watch_action);
    }
    /**
     * Empty when there is no pending request or no parsed custom content.
     */
    public String getRequestUsername() {
        if (pendingReqAction == null || pendingReqAction.getCustomContentObj() == null) {
            return "";
        }
        return pendingReqAction.getCustomContentObj().getUsername();
    }

    /**
     * Accepts a request from a notification tap without showing a dialog. An existing pending
     * request is kept, and only the tapped request's custom content is copied into it by
     * onControlInitSuccess. The stored request JSON is then cleared.
     */
    public void clickNotificationToRemoteControl(WebSocketRemoteControlReqNoAuthAction remoteControlReqNoAuthAction) {
        if (remoteControlReqNoAuthAction  == null || remoteControlReqNoAuthAction.getCustomContentObj()  == null) {
            return ;
        }
        if (this.pendingReqAction == null) {
            this.pendingReqAction = remoteControlReqNoAuthAction;
            LogUtils.debug(TAG, "clickNotificationToRemoteControl: remoteControlReqNoAuthAction== null，赋值：" + remoteControlReqNoAuthAction);
        }
        this.onControlInitSuccess(remoteControlReqNoAuthAction.getCustomContentObj());
        MMKVUtil.setLastRequestControlledData("");
    }
    /**
     * Like clickNotificationToRemoteControl, but it shows the dialog with the given countdown;
     * onlyShowTopDialog=true forces the dialog even in the background.
     */
    public void clickNotificationWithDelay(WebSocketRemoteControlReqNoAuthAction remoteControlReqNoAuthAction,int countDown) {
        if (remoteControlReqNoAuthAction  == null || remoteControlReqNoAuthAction.getCustomContentObj()  == null) {
            return ;
        }
        if (this.pendingReqAction == null) {
            this.pendingReqAction = remoteControlReqNoAuthAction;
            LogUtils.debug(TAG, "clickNotificationToRemoteControl: remoteControlReqNoAuthAction== null，赋值：" + remoteControlReqNoAuthAction);
        }
        startRemoteToBeControl(remoteControlReqNoAuthAction.getCustomContentObj(),countDown,true);
        MMKVUtil.setLastRequestControlledData( "");
    }

    /**
     * 有密码请求的二次确认弹窗
     */
    public void showSecondConfirmDialog(WebSocketRemoteControlReqNoAuthAction remoteControlReqNoAuthAction, int countDown) {
        // Cancelled first because the dialog's own countdown replaces the 20 s request timer, even
        // if the method then returns early.
        cancelHasPwdRequestCountDown();
        if (remoteControlReqNoAuthAction == null || remoteControlReqNoAuthAction.getCustomContentObj() == null) {
            return;
        }
        if (this.pendingReqAction == null) {
            this.pendingReqAction = remoteControlReqNoAuthAction;
            LogUtils.debug(TAG, "showRequestControlSecondConfirm: remoteControlReqNoAuthAction== null，赋值：" + remoteControlReqNoAuthAction);
        }
        Context context = LocalInfo.getInstance().getApplication();
        Activity act = LifecycleList.getCurrentActivity();
        // Without an activity to attach the dialog to, the session ends silently; no reply is sent
        // to the requester.
        if (act == null) {
            RemoteControlledManager.getInstance().sessionActive = false;
            return;
        }
        // Set before the showing check, so if a dialog is already up its countdown restarts from
        // countDown instead of opening a second dialog.
        countdownSeconds = countDown;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        View content = buildRequestDialogView();
        // Accept applies the radio choice, stops the countdown, posts the record event with true
        // and withdraws notification 10003. Refuse ends the session and sends error 99.
        confirmDialog = new EDAlert.Builder(act).setTitle(R.string.has_pwd_request_control).setView(content).enableMessageLinkSpan().setCancelable(false).setPositiveButton(act.getString(R.string.ys_agreement), ContextCompat.getColor(act, R.color.brand_color), 0, (d, w) -> {
            applyControlMode(remoteControlReqNoAuthAction.getCustomContentObj());
            mainHandler.removeCallbacks(countdownRunnable);
            EventBus.getDefault().post(new RequestRecordServiceBeforeStartControlledEvent(remoteControlReqNoAuthAction.getCustomContentObj(), true));
            confirmDialog.dismiss();
            confirmDialog = null;
            NotificationUtils.cancelNotification(context, 10003);
        }).setNegativeButton(act.getString(R.string.ys_refuse), (d, w) -> {
            mainHandler.removeCallbacks(countdownRunnable);
            RemoteControlledManager.getInstance().sessionActive = false;
            replyControlledError(99, "用户拒绝");
            confirmDialog.dismiss();
            confirmDialog = null;
            NotificationUtils.cancelNotification(context, 10003);
        }).show();
        // The first tick comes one second after the dialog appears; see countdownRunnable for the
        // full timing.
        mainHandler.postDelayed(countdownRunnable, 1000);
        MMKVUtil.setLastRequestControlledData("");
    }

    /**
     * 控制初始化成功
     */
    public void onControlInitSuccess(RemoteControlCustomContentActionNoAuth customContentObj) {
        // Final acceptance step. The given custom content is attached to the pending request and
        // the hostname is stored. The password is checked again, and only control types 1 and 2
        // pass. The mode is then fixed and the conference-info request starts. With no pending
        // request the session ends without a reply.
        if (pendingReqAction == null) {
            RemoteControlledManager.getInstance().sessionActive = false;
            return;
        }
        pendingReqAction.setCustomContentObj(customContentObj);
        LogUtils.info(TAG," **********获取远控被控初始化参数成功********   customContent=" + customContentObj);
        MMKVUtil.setRemoteDeviceHostName(customContentObj.getHostname());//记录，供后面使用
        // For requests that need no password, checkPassword writes a newly generated temp password
        // into customContentObj on every call.
        if (checkPassword(customContentObj)) {
            int controlType =  customContentObj.getControlType();
            if (controlType != 1 && controlType != 2) {
                replyControlledError(99,"暂不支持控制类型");
            } else {
                // 1：完全控制，2：只观看
                controlModeFull = controlType == 1;
                RemoteControlEvent.sendPairRequestSendEvent(new PairRequestSendEventParams(pendingReqAction.getSourceCode(),pendingReqAction.getTargetCode()), "biz_controlled");
                requestConferenceInfoForControlled(pendingReqAction);
            }
        } else {
            // 密码错误, 回复失败消息
            replyControlledError(2, "密码错误");
        }
    }

    /**
     * 构建回复主控的customContent
     */
    public RemoteControlCustomContentActionNoAuth buildCustomContentForRemote() {
        // Builds the customContent for replies to the controlling side. Device code, target code,
        // password flag, temp password and control type are copied from the request; avatar and
        // nickname come from the logged-in user; the hostname is the stored device name or the
        // system device name. With no pending request an empty object is returned.
        RemoteControlCustomContentActionNoAuth customContentAction = new RemoteControlCustomContentActionNoAuth();
        if (pendingReqAction == null || pendingReqAction.getCustomContentObj() == null) {
            return customContentAction;
        }
        {
            RemoteControlCustomContentActionNoAuth tmpC = pendingReqAction.getCustomContentObj();
            customContentAction.setDeviceCode(tmpC.getDeviceCode());
            customContentAction.setTargetCode(tmpC.getTargetCode());
            customContentAction.setReqCtrNoPW(tmpC.isReqCtrNoPW());
            try {
                // Any exception from the router lookup or the user fetch is caught, which leaves
                // avatar and username unset.
                AccountNavigator.UserService userService = ARouterServiceProvider.provide(
                        AccountNavigator.UserService.class,
                        "/UserService/GetUser"
                );
                UserBean user = userService.getUser();
                if (user != null) {
                    customContentAction.setHeaderUrl(user.headPortraitUrl);
                    customContentAction.setUsername(user.getNickName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            customContentAction.setTempPassword(tmpC.getTempPassword());
            String deviceName = MMKVUtil.getDeviceName();
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = DeviceUtils.getDeviceName(YsCoreSDK.getInstance().getContext());
            }
            customContentAction.setHostname(deviceName);
            customContentAction.setPlatform("Android");
            customContentAction.setControlType(tmpC.getControlType());
        }
        return customContentAction;
    }

    /**
     * Self-scheduling heartbeat. It stops when the socket is gone and forces a reconnect on
     * timeout or on a failed send. For example, with the last inbound text at t=0, the check at
     * t=40 s sees exactly 40000 ms and sends, while the check at t=50 s sees 50000 ms and
     * reconnects.
     */
    private void sendHeartbeat() {
        if (!connected || webSocket == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (lastHeartAckMs > 0L && now - lastHeartAckMs > HEARTBEAT_TIMEOUT_MS) {
            logKeepAliveState("heartbeat_timeout", "timeoutMs=" + (now - lastHeartAckMs));
            forceReconnect("heartbeat_timeout");
            return;
        }
        boolean sent = webSocket.send(heartJson);
        LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " heartbeat_send success=" + sent + ", idleMs=" + (lastActivityMs <= 0L ? -1L : (now - lastActivityMs)));
        if (!sent) {
            forceReconnect("heartbeat_send_failed");
            return;
        }
        // The next heartbeat is posted only after a successful send; each exit path above ends the
        // chain.
        mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * Keep-alive needs all three conditions: no manual disconnect, a logged-in user, and a
     * non-empty device code.
     */
    private boolean shouldKeepAlive() {
        return !manualDisconnect && MMKVUtil.isAlreadyLogin() && !TextUtils.isEmpty(MMKVUtil.getDeviceCode());
    }

    /**
     * Removing before posting leaves at most one heartbeat queued, even when onOpen runs more than
     * once.
     */
    private void scheduleHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable);
        mainHandler.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    private void cancelHeartbeat() {
        mainHandler.removeCallbacks(heartbeatRunnable);
    }

    /**
     * synchronized so that callers from the main handler, the network receiver and service threads
     * cannot open two sockets at once. It returns without retrying when there is no device code or
     * no network; otherwise it replaces any leftover socket and starts an asynchronous open.
     */
    private synchronized void connect() {
        repairStateIfNeeded("connect", false);
        registerNetworkReceiver();
        // Each skip returns without scheduling a retry; a later trigger has to call connect again.
        if (MMKVUtil.getDeviceCode() == null || MMKVUtil.getDeviceCode().isEmpty()) {
            logKeepAliveState("connect_skip", "deviceCode_empty");
            return;
        }
        if (connected) {
            logKeepAliveState("connect_skip", "already_connected");
            if (!registered) {
                sendRegister();
            }
            return;
        }
        if (connecting) {
            logKeepAliveState("connect_skip", "already_connecting");
            return;
        }
        Application app = LocalInfo.getInstance().getApplication();
        if (app != null && !NetworkUtil.isNetworkAvailable(app)) {
            logKeepAliveState("connect_skip", "network_unavailable");
            return;
        }
        LogUtils.error(TAG,"Server URL is " + serverUrl);
        // Reached when connect runs before startConnect has chosen a URL, for example through
        // ensureConnection or a scheduled reconnect; it repeats startConnect's choice.
        if (serverUrl == null || serverUrl.isEmpty()) {
            LogUtils.error(TAG,"Server URL is empty or null.");
            serverUrl = "wss://es.service.example/ws/remote/tool";
            if (HttpCache.getInstance().getHost().contains("test12")){
                serverUrl = "wss://test12es.service.example/ws/remote/tool";
            } else if (HttpCache.getInstance().getHost().contains("test13")){
                serverUrl = "wss://test13es.service.example/ws/remote/tool";
            }
            if (!TextUtils.isEmpty(SPUtil.getString(HttpSPKeys.KEY_WEBSOCKET_CONFIG, null))) {
                serverUrl = SPUtil.getString(HttpSPKeys.KEY_WEBSOCKET_CONFIG, null);
            }
        }
        Request request = new Request.Builder().url(serverUrl).build();
        cancelReconnect("connect_start");
        // A leftover socket is cancelled, and its callbacks become stale once the field is
        // replaced below.
        if (webSocket != null) {
            try {
                webSocket.cancel();
            } catch (Exception e) {
                LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " cancel old socket error", e);
            }
        }
        // connecting is raised before newWebSocket, which returns at once; onOpen or onFailure
        // then arrives on an OkHttp thread.
        connecting = true;
        logKeepAliveState("connect_start", "serverUrl=" + serverUrl);
        webSocket = httpClient.newWebSocket(request, new InnerWebSocketListener());
    }

    /**
     * Returns true only if the socket is connected at this moment, whether or not it is
     * registered; otherwise it may start a connect and returns false, so callers have to check
     * again later.
     */
    public boolean ensureConnection() {
        if (connected) return true;
        if (!connecting) {
            connect();
        }
        return false;
    }

    /**
     * Stops all keep-alive activity until startConnect is called again. The socket is closed with
     * code 1000 and forgotten at once, so its later onClosed is stale for onSocketEnded, but
     * mainListener.onDisconnected is still posted from it.
     */
    public void disconnect() {
        LogUtils.debug(TAG,"WebSocket 执行disconnecting");
        manualDisconnect = true;
        cancelHeartbeat();
        cancelReconnect("manual_disconnect");
        reconnectAttempts = 0;
        if (webSocket != null) {
            webSocket.close(1000, "Client closed connection");
            webSocket = null;
        }
        connected = false;
        connecting = false;
        registered = false;
        registerInFlight = false;
        logKeepAliveState("disconnect", "manual=true");
    }

    /**
     * Returns false without sending when the socket is down; callers get no queueing or retry.
     */
    public boolean sendMessage(String message) {
        if (connected && webSocket != null) {
            boolean isSuccess = webSocket.send(message);
            LogUtils.debug(TAG,"Sending message: " + message + ", isSuccess: " + isSuccess);
            if (!isSuccess) {
                logKeepAliveState("send_message_fail", "message=" + message);
            }
            return isSuccess;
        } else {
            LogUtils.info(TAG,"WebSocket not connected. Cannot send message.");
            logKeepAliveState("send_message_skip", "socket_not_connected");
            return false;
        }
    }

    // Inner class to handle WebSocket events
    private class InnerWebSocketListener extends WebSocketListener {
        /**
         * The listener methods run on OkHttp's socket threads. onOpen closes and ignores a socket
         * that opened after a manual disconnect or after a newer socket took its place; otherwise
         * it adopts the socket, resets the flags and attempts, starts the heartbeat, and posts
         * onConnected to the main thread.
         */
        @Override
        public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
            if (manualDisconnect || (WebSocketManager.this.webSocket != null && WebSocketManager.this.webSocket != webSocket)) {
                logKeepAliveState("stale_callback_ignore", "event=open");
                webSocket.close(1000, "Client closed connection");
                return;
            }
            LogUtils.debug(TAG, "WebSocket connected");
            RemoteControlEvent.sendWebsocketConnectedEvent();
            WebSocketManager.this.webSocket = webSocket;
            connected = true;
            connecting = false;
            registerInFlight = false;
            manualDisconnect = false;
            // Attempts go back to zero, so a later failure backs off from 3 s again.
            reconnectAttempts = 0;
            markActive("onOpen");
            cancelReconnect("onOpen");
            logKeepAliveState("connected", "responseCode=" + response.code());
            // The timed heartbeat begins 10 s from now; mainListener.onConnected sends one right
            // away.
            scheduleHeartbeat();
            if (mainListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainListener.onConnected();
                    }
                });
            }
        }

        /**
         * Any text frame counts as proof of life for the heartbeat timeout; the pong and idle_resp
         * checks only add log lines. The message is then posted to mainListener on the main
         * thread.
         */
        @Override
        public void onMessage(@NonNull WebSocket webSocket, String text) {
            LogUtils.debug(TAG,"Received TEXT message: " + text);
            lastActivityMs = System.currentTimeMillis();
            lastHeartAckMs = lastActivityMs;
            if (text.contains("\"type\":\"pong\"")) {
                LogUtils.debug(TAG, "Pong received from server.");
            }
            if (text.contains("\"serverType\":\"idle_resp\"")) {
                LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " heartbeat_ack idleMs=" + (lastActivityMs <= 0L ? 0L : (System.currentTimeMillis() - lastActivityMs)));
            }
            if (mainListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainListener.onMessage(text);
                    }
                });
            }

        }

        /**
         * Binary frames are logged as hex and otherwise ignored.
         */
        @Override
        public void onMessage(@NonNull WebSocket webSocket, ByteString bytes) {
            LogUtils.debug(TAG,"Received BYTE message: " + bytes.hex());
        }

        /**
         * Answers the server's close for the current socket only; onClosed follows and does the
         * cleanup.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, @NonNull String reason) {
            if (webSocket != WebSocketManager.this.webSocket) {
                logKeepAliveState("stale_callback_ignore", "event=closing, code=" + code + ", reason=" + reason);
                return;
            }
            LogUtils.debug(TAG,"WebSocket closing: " + reason);
            webSocket.close(1000, null);
            logKeepAliveState("closing", "code=" + code + ", reason=" + reason);
        }

        /**
         * Listeners are notified before the stale check, so a replaced socket's close still
         * reaches them. Cleanup and a backoff reconnect follow unless the disconnect was manual.
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            LogUtils.debug(TAG,"WebSocket closed>>>code:" + code + ",reason:" + reason);
            if (mainListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainListener.onDisconnected();
                    }
                });
            }
            onSocketEnded(webSocket, "closed", "code=" + code + ", reason=" + reason, !manualDisconnect);
        }

        /**
         * response is null when no HTTP response exists, for example on a network error, and the
         * error code and message are then empty. Failure always requests a reconnect;
         * scheduleReconnect applies the manual and keep-alive gates.
         */
        @Override
        public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, Response response) {
            String errorCode = "";
            String errorMsg = "";
            if (response != null) {
                errorCode = response.code() + "";
                errorMsg = response.message();
            }
            RemoteControlEvent.sendWebsocketDisconnectedEvent(new SocketDisconnectEventParams(errorCode,errorMsg));
            LogUtils.debug(TAG, "WebSocket failure",t);
            if (mainListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainListener.onFailure2(t, response);
                    }
                });
            }
            onSocketEnded(webSocket, "failure", "errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", throwable=" + t.getClass().getSimpleName() + ":" + t.getMessage(), true);
        }

    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Registers the connectivity receiver once per instance on the application context. If
     * registration throws, the flag stays false and the next caller tries again; with no
     * Application yet, it simply returns.
     */
    private void registerNetworkReceiver() {
        if (networkReceiverRegistered) {
            return;
        }
        try {
            Context app = LocalInfo.getInstance().getApplication();
            if (app == null) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            app.registerReceiver(networkReceiver, filter);
            networkReceiverRegistered = true;
            logKeepAliveState("network_receiver_register", "success=true");
        } catch (Exception e) {
            LogUtils.debug(TAG, KEEPALIVE_LOG_PREFIX + " register network receiver error", e);
        }
    }

    /**
     * Gaps are logged as -1 until the first activity has been recorded.
     */
    private void logKeepAliveState(String event, String detail) {
        long now = System.currentTimeMillis();
        long idleMs = lastActivityMs > 0L ? now - lastActivityMs : -1L;
        long hbGapMs = lastHeartAckMs > 0L ? now - lastHeartAckMs : -1L;
        LogUtils.info(TAG, KEEPALIVE_LOG_PREFIX
                + " event=" + event
                + ", detail=" + detail
                + ", isConnected=" + connected
                + ", isRegistered=" + registered
                + ", isConnecting=" + connecting
                + ", reconnectAttempts=" + reconnectAttempts
                + ", reconnectScheduled=" + reconnectScheduled
                + ", manualDisconnect=" + manualDisconnect
                + ", appForeground=" + MMKVUtil.isRunOnForeground()
                + ", idleMs=" + idleMs
                + ", lastHeartAckMs=" + hbGapMs
                + ", isControlStart=" + RemoteControlManager.getInstance().controlStarted
                + ", isRemoteControlled=" + RemoteControlledManager.getInstance().sessionActive);
    }

    /**
     * A request can only be routed once the server has confirmed registration, not just after the
     * socket opened.
     */
    public boolean isReadyToControl() {
        return connected && registered;
    }

    /**
     * Decides whether a password request needs the user's confirmation. Strategy 1 always asks.
     * Strategy 2 asks unless the argument equals the global account, so requests from that account
     * skip the dialog. Any other strategy returns false.
     */
    public boolean isTargetAllowed(String targetCode) {
        int strategy = MMKVUtil.getRemoteControlledSecondConfirmStrategy();
        if (strategy == 2) {
            return !MMKVUtil.getGlobalAccount().equals(targetCode);
        }
        if (strategy == 1) {
            return true;
        }
        return false;
    }

    /**
     * Callbacks for the controlling side. onError and onVtmInfoReceived can be called from OkHttp
     * callback threads instead of the main thread.
     */
    public interface RemoteControlListener {
        void onConnected();
        void onVtmInfoReceived(ConferenceResponse responseVtm, WebSocketRemoteControlRespAction remoteControlRespAction, String tempPw);
        void onError(int errorCode, String message);

        void onDisconnected();
    }

    private RemoteControlListener remoteControlListener;
    /**
     * The request currently being handled on the controlled side; replyControlledError,
     * resetPendingRequest and clearRemoteControlState set it back to null.
     */
    private WebSocketRemoteControlReqNoAuthAction pendingReqAction;

    /**
     * Only one listener is kept; a new call replaces the previous one, and passing null silences
     * the callbacks.
     */
    public void setRemoteControlListener(RemoteControlListener listener) {
        this.remoteControlListener = listener;
    }

    /**
     * Controlling side: after a successful remote_control_resp, calls the ertc join endpoint for
     * the room named by pairId. The password is the temp password from the response, or
     * pendingPairId when one is in use. Every failure is reported as error 90002; success hands
     * the conference info, the response and the password to the listener.
     */
    private void requestVtmInfo(WebSocketRemoteControlRespAction remoteControlRespAction) {
        LogUtils.info(TAG,"requestVtmInfo: 开始请求");
        RemoteControlCustomContentAction customContentAction = JSONUtil.fromJsonToClass(remoteControlRespAction.getCustomContent(),RemoteControlCustomContentAction.class);
        //提取临时密码字符串
        String tempPassword = customContentAction.getTempPassword();
        if (usePendingPairId && this.pendingPairId != null && !this.pendingPairId.isEmpty()){
            tempPassword =  this.pendingPairId;
        }
        // Each request builds its own client, so the WebSocket client's timeouts and ping settings
        // do not apply here.
        OkHttpClient client = new OkHttpClient();
        String openUrl = HttpCache.getInstance().getOpenUrl();
        LogUtils.info(TAG,"requestVtmInfo:openUrl= " + openUrl);
        HttpUrl url = openUrlBuilder(openUrl)
                .addPathSegments("api/v3/ertc/join")
                .addQueryParameter("appId",remoteControlRespAction.getAppId())
                .addQueryParameter("roomId",remoteControlRespAction.getPairId())
                .addQueryParameter("customId",remoteControlRespAction.getCustomId())
                .addQueryParameter("password",tempPassword)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("accessToken",remoteControlRespAction.getRtcToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                LogUtils.debug(TAG,"requestVtmInfo: onFailure",e);
                if (remoteControlListener != null) {
                    remoteControlListener.onError(90002, "");
                }
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call,@NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    LogUtils.info(TAG,"requestVtmInfo: onResponse 获取vtm成功");
                    ResponseBody body = response.body();
                    ConferenceResponse responseVtm = null;
                    if (body != null) {
                        responseVtm = JSONUtil.fromJsonToClass(body.string(), ConferenceResponse.class);
                    } else {
                        LogUtils.info(TAG,"requestVtmInfo: onResponse 获取vtm失败 responseBody==null");
                        if (remoteControlListener != null) {
                            remoteControlListener.onError(90002, response.message());
                        }
                        return;
                    }
                    if (remoteControlListener != null) {
                        // The password is worked out again when the reply arrives, so a
                        // pendingPairId changed meanwhile is the one passed on.
                        String tempPasswordAlt = customContentAction.getTempPassword();
                        if (usePendingPairId && WebSocketManager.this.pendingPairId != null && !WebSocketManager.this.pendingPairId.isEmpty()){
                            tempPasswordAlt =  WebSocketManager.this.pendingPairId;
                        }
                        if ( responseVtm != null && responseVtm.isSuccess() && responseVtm.getData() !=null && responseVtm.getData().getConferenceInfos() !=null ){
                            remoteControlListener.onVtmInfoReceived(responseVtm, remoteControlRespAction,tempPasswordAlt);
                        }else {
                            if (remoteControlListener!=null){
                                remoteControlListener.onError(90002,"获取vtm data==null");
                            }
                            LogUtils.error(TAG,"requestVtmInfo: onResponse 获取vtm成功 data==null");
                        }
                    } else {
                        LogUtils.info(TAG,"requestVtmInfo: onResponse 获取vtm成功 remoteControlListener==null");
                    }
                } else {
                    response.close();
                    LogUtils.info(TAG,"requestVtmInfo: onResponse 获取vtm失败");
                    if (remoteControlListener != null) {
                        remoteControlListener.onError(90002,response.message());
                    }
                }
            }
        });
    }

    /**
     * The ertc address: a stored open-platform base URL (HttpSPKeys.KEY_OPEN_CONFIG) wins over the
     * fixed https host, as the WebSocket setting does for the socket.
     */
    static HttpUrl.Builder openUrlBuilder(String openUrl) {
        // HttpUrl.get throws IllegalArgumentException for a stored base that is not a valid http
        // or https URL. The path segments the callers add are appended after the base's own path.
        String base = SPUtil.getString(HttpSPKeys.KEY_OPEN_CONFIG, null);
        if (!TextUtils.isEmpty(base)) {
            return HttpUrl.get(base).newBuilder();
        }
        return new HttpUrl.Builder()
                .scheme("https")
                .host(openUrl);
    }

    /**
     * This and the next two getters return the same field.
     */
    public WebSocketRemoteControlReqNoAuthAction getRequestAction() {
        return pendingReqAction;
    }

    public WebSocketRemoteControlReqNoAuthAction getCurrentRequestAction() {
        return pendingReqAction;
    }

    public WebSocketRemoteControlReqNoAuthAction getRemoteControlReqNoAuthAction() {
        return pendingReqAction;
    }

    /**
     * Shows the confirmation for requests that need no password: a dialog when forced or when the
     * app is in the foreground, otherwise notification 10001 carrying the stored request. Accept
     * and refuse work as in showSecondConfirmDialog, but withdraw notification 10001 instead.
     */
    private void startRemoteToBeControl(RemoteControlCustomContentActionNoAuth customContentAction,int countDown,boolean onlyShowTopDialog) {
        Activity act = LifecycleList.getCurrentActivity();
        // With no current activity the session ends without a reply, on both the dialog and the
        // notification path.
        if (act == null) {
            RemoteControlledManager.getInstance().sessionActive = false;
            return;
        }
        countdownSeconds = countDown;
        if (onlyShowTopDialog||MMKVUtil.isRunOnForeground()) {
            // 中心弹窗
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            View content = buildRequestDialogView();
            confirmDialog = new EDAlert.Builder(act).setTitle(R.string.no_pwd_request_control).setView(content).enableMessageLinkSpan().setCancelable(false).setPositiveButton(act.getString(R.string.ys_agreement), ContextCompat.getColor(act, R.color.brand_color), 0, (d, w) -> {
                applyControlMode(customContentAction);
                mainHandler.removeCallbacks(countdownRunnable);
                EventBus.getDefault().post(new RequestRecordServiceBeforeStartControlledEvent( customContentAction, true));
                confirmDialog.dismiss();
                confirmDialog = null;
                NotificationUtils.cancelNotification(LocalInfo.getInstance().getApplication(),10001);
            }).setNegativeButton(act.getString(R.string.ys_refuse), (d, w) -> {
                    mainHandler.removeCallbacks(countdownRunnable);
                    RemoteControlledManager.getInstance().sessionActive = false;
                    replyControlledError(99, "用户拒绝");
                    confirmDialog.dismiss();
                    confirmDialog = null;
                    NotificationUtils.cancelNotification(LocalInfo.getInstance().getApplication(),10001);
            }).show();
            mainHandler.postDelayed(countdownRunnable, 1000);
        } else {
                // The Throwable is created only so the log shows the call stack.
                LogUtils.debug(TAG, "发送通知", new Throwable("=====>"));
                try {
                    String json = JSONUtil.toJson(pendingReqAction);
                    MMKVUtil.setLastRequestControlledData(json);

                    Intent newIntent = new Intent(act, Class.forName(getRemoteControlActivityName()));
                    newIntent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("startTime",
                            pendingReqAction.getRequestTime());
                    newIntent.putExtra("requestData",
                            json);
                    PendingIntent pendingIntent = PendingIntent.getActivity(act,0,newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    String actionValue = getActionLabel(act);
                    int appNameResId = act.getResources().getIdentifier("saas_app_name", "string", act.getPackageName());
                    String title = appNameResId != 0 ? act.getString(appNameResId) : "示例应用";

                    String message = String.format(act.getString(R.string.no_pwd_request_control_notification),customContentAction.getUsername(),actionValue);
                    NotificationUtils.showNotification(LocalInfo.getInstance().getApplication(), title, message, pendingIntent,10001);
                } catch (ClassNotFoundException e) {
                    LogUtils.debug(TAG, "startRemoteToBeControl send notification error", e);
                }
        }
    }
    /**
     * Inflates the dialog body and keeps references to the radio group, the watch-only button and
     * the message view for applyControlMode and the countdown ticks. The message starts from the
     * current countdownSeconds.
     */
    private View buildRequestDialogView() {
        Context context = LocalInfo.getInstance().getApplication();
        View content = LayoutInflater.from(context).inflate(R.layout.ys_request_control_dialog_layout, null);
        controlModeGroup = content.findViewById(R.id.rg_control_mode);
        watchOnlyButton = content.findViewById(R.id.rb_only_watch);
        // 操作类型文本
        String actionText = getActionLabel(context);
        messageView = content.findViewById(R.id.message);
        messageView.setText(buildCountdownMessage());
        return content;
    }

    /**
     * Formats the request text with username, action label and seconds, then colors the seconds.
     * lastIndexOf is used, so digits that appear earlier in the text, for example in a username,
     * are not the ones colored as long as the seconds come last.
     */
    private CharSequence buildCountdownMessage() {
        Activity act = LifecycleList.getCurrentActivity();
        if (act == null) {
            return "";
        }
        if (this.pendingReqAction == null || this.pendingReqAction.getCustomContentObj() == null) {
            return "";
        }
            RemoteControlCustomContentActionNoAuth customContentAction = this.pendingReqAction.getCustomContentObj();
            String actionText = getActionLabel(act);

            String template;
            if(customContentAction.isReqCtrNoPW()){
                 template = act.getString(R.string.no_pwd_request_control_message);
            }else {
                 template = act.getString(R.string.has_pwd_request_control_message);
            }
            String fullText = String.format(template, customContentAction.getUsername(), actionText, countdownSeconds);
            // 富文本
            SpannableString spannableString = new SpannableString(fullText);

            // 定位数字在原始 String 中的位置
            String numStr = String.valueOf(countdownSeconds);
            int start = fullText.lastIndexOf(numStr);
            int end = start + numStr.length();

            // 设置颜色
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(act, R.color.brand_color)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spannableString;
    }

    /**
     * Acts only when the mode selector is visible. Choosing watch-only sets control type 2 on the
     * pending request's object, re-serializes its customContent string and updates the passed
     * object; otherwise the requested type stays.
     */
    private void applyControlMode(RemoteControlCustomContentActionNoAuth customContentAction) {
        if (controlModeGroup.getVisibility() != View.VISIBLE) {
            return;
        }
        if (watchOnlyButton.isChecked()) {
            pendingReqAction.getCustomContentObj().setControlType(2);
            pendingReqAction.setCustomContent(JSONUtil.toJson(pendingReqAction.getCustomContentObj()));
            customContentAction.setControlType(2);
        }
    }

    /**
     * 被控回复主控
     */
    public void replyControlledAccepted(String pairId) {
        // Tells the controlling side that this device has joined the given pair. pendingReqAction
        // must be set. The customContent sent is the one rebuilt by buildCustomContentForRemote,
        // which replaces the raw copy set a few lines earlier.
        LogUtils.debug(TAG, "  被控返回主控 被控已进入");
        WebSocketRemoteControlRespAction action = new WebSocketRemoteControlRespAction();
        action.setTargetCode(pendingReqAction.getTargetCode());
        action.setSourceCode(pendingReqAction.getSourceCode());
        action.setReqId(pendingReqAction.getReqId());
        action.setPairId(pairId);
        action.setRtcToken(pendingReqAction.getRtcToken());
        action.setAppId(pendingReqAction.getAppId());
        action.setCustomId(pendingReqAction.getCustomId());
        action.setCustomContent(pendingReqAction.getCustomContent());
        action.setCode(String.valueOf(200));
        action.setMsg("被控已进入");
        action.setCustomContent(JSONUtil.toJson(buildCustomContentForRemote()));
        sendMessage(JSONUtil.toJson(action));
    }

    /**
     * 被控回复主控：返回码及信息
     */
    public void replyControlledError(int errorCode, String errorMessage) {
        // Addresses the reply from the pending request when there is one; otherwise only code and
        // message are sent. The session flag and the pending request are cleared even if the send
        // fails, so callers that still need the request must read it first.
        LogUtils.debug(TAG, "  被控返回主控: code = " + errorCode + ", msg = " + errorMessage);
        WebSocketRemoteControlRespAction action = new WebSocketRemoteControlRespAction();
        if (pendingReqAction != null) {
            action.setTargetCode(pendingReqAction.getTargetCode());
            action.setReqId(pendingReqAction.getReqId());
            RemoteControlCustomContentAction resp = buildCustomContentForRemote();
            action.setSourceCode(resp.getDeviceCode());
            action.setCustomContent(JSONUtil.toJson(resp));
        }
        action.setCode(String.valueOf(errorCode));
        action.setMsg(errorMessage);
        sendMessage(JSONUtil.toJson(action));
        RemoteControlledManager.getInstance().sessionActive = false;
        resetPendingRequest();
    }

    /**
     * For requests that need no password, a temp password is generated and the check passes.
     * Otherwise the local record for the target code is used: first a non-empty permanent password
     * must match exactly, then the temporary password's own check. With no local record the check
     * fails.
     */
    private boolean checkPassword(  RemoteControlCustomContentActionNoAuth customContentAction) {
        if (customContentAction.isReqCtrNoPW()){
            //无密码开启
            customContentAction.setTempPassword(PasswordGenerator.generateSimplePassword());
            return true;
        }
        // 1) 先取出本地缓存
        RemoteControlDeviceInfoLocal local = MMKVUtil.getDeviceLocalInfo(customContentAction.getTargetCode() );
        if (local != null) {
            // 2) 优先校验普通密码
            if (!TextUtils.isEmpty(local.getPassword()) && TextUtils.equals(local.getPassword(), customContentAction.getPassword())) {
                return true;
            }
            // 3) 再校验临时密码
            return local.getTemporaryPassword() != null && local.getTemporaryPassword().checkPwd(customContentAction.getPassword());
        }
        return false;

    }

    /**
     * Every callback here runs on the main thread, posted by InnerWebSocketListener. Messages are
     * routed by serverType; frames without it are logged as invalid, and any exception is caught
     * and logged.
     */
    @NonNull //mainListener 用于处理回到主线程上的回包
    private WebSocketEventListener mainListener = new WebSocketEventListener() {
        // Sends a heartbeat and the device report, then registration, and finally tells the
        // external listeners.
        @Override
        public void onConnected() {
            // 发送心跳并上报设备信息
            sendMessage(heartJson);
            reportDevice();
            sendRegister();
            LogUtils.debug(TAG," startConnect WebSocket connected");
            eventListeners.forEach(WebSocketManager.WebSocketEventListener::onConnected);
            }
            @Override
            public void onDisconnected() {
                eventListeners.forEach(WebSocketManager.WebSocketEventListener::onDisconnected);
                LogUtils.debug(TAG," startConnect WebSocket disconnected");
            }

        //暂不处理
        @Override
        public void onRegistered() {}
        @Override
        public void onFailure2(Throwable t, Response response) {
            for(WebSocketManager.WebSocketEventListener l : eventListeners){
                l.onFailure2(t,response);
            }
            LogUtils.debug(TAG," onFailure error", t);
        }

        @Override
        public void onMessage(String text) {
            LogUtils.debug(TAG," onMessage Received: " + text);
            try {
                JSONObject jsonObject = new JSONObject(text);
                if (jsonObject.has("serverType")) {
                    String serverType = jsonObject.getString("serverType");
                    switch (serverType) {
                        case "idle_resp":
                            //心跳包回复,暂不处理
                            break;
                        // Any register reply ends the in-flight state. Only code "200" sets
                        // registered, notifies listeners and announces the device; other codes are
                        // not retried here, and a later sendRegister trigger has to try again.
                        case "register_resp":
                            LogUtils.debug(TAG,"  注册返回: " + text);
                            registerInFlight = false;
                            if (jsonObject.has("code")) {
                                String registerCode = jsonObject.getString("code");
                                if ("200".equals(registerCode)) {
                                    LogUtils.debug(TAG, "注册成功");
                                    registered = true;
                                    eventListeners.forEach(WebSocketManager.WebSocketEventListener::onRegistered);
                                    notifyDeviceOnline();
                                } else {
                                    registered = false;
                                    logKeepAliveState("register_resp_fail", "code=" + registerCode);
                                }
                            } else {
                                registered = false;
                                logKeepAliveState("register_resp_fail", "code_missing");
                            }
                            break;
                        // Controlling side. On success the connection time and remote hostname are
                        // recorded and the join info is requested; on failure the server's code
                        // and message go to the listener.
                        case "remote_control_resp":
                            // 收到远程控制返回，提取 vtm 信息
                            LogUtils.debug(TAG,"  远控返回: " + text);
                            WebSocketRemoteControlRespAction remoteControlRespAction = JSONUtil.fromJsonToClass(text, WebSocketRemoteControlRespAction.class);
                            lastRespAction = remoteControlRespAction;
                            if (remoteControlRespAction.isSuccess()) {
                                //成功
                                RemoteControlManager.getInstance().markConnectedTime();
                                RemoteControlCustomContentAction customContentAction = JSONUtil.fromJsonToClass(lastRespAction.getCustomContent(), RemoteControlCustomContentAction.class);
                                LogUtils.info(TAG," **********获取远控初始化参数成功********   customContentAction=" + customContentAction);
                                MMKVUtil.setRemoteDeviceHostName( customContentAction.getHostname());//记录，供后面使用
                                // 求取 vtm 信息
                                requestVtmInfo(remoteControlRespAction);
                            } else {
                                //失败
                                if (remoteControlListener != null) {
                                    remoteControlListener.onError(Integer.parseInt(lastRespAction.getCode()),lastRespAction.getMsg());
                                }
                                LogUtils.error(TAG," 发起远控失败 ："+lastRespAction.getMsg());
                            }
                            break;
                        case "remote_notice_req":
                            // 远程控制通知
                            handleRemoteNotice(jsonObject);
                            break;
                        case "remote_control_req":
                            //被控，请求远控
                            LogUtils.debug(TAG,"onMessage,收到被控请求: " + text);
                            handleRemoteControlRequest(text);
                            break;
                        // The controlling side withdrew or ended its request; all controlled-side
                        // state is cleared without a reply.
                        case "remote_control_cancel_req":
                            // 主控断开/取消远控
                            LogUtils.debug(TAG, "onMessage,收到取消远控指令: " + text);
                            clearRemoteControlState();
                            break;
                        default:
                            LogUtils.error(TAG," 待支持协议 serverType = " + serverType);
                    }
                } else {
                    LogUtils.error(TAG," startConnectWebSocket error 数据异常");
                }
            } catch (Exception e) {
                LogUtils.debug(TAG," 协议数据解析异常", e);
            }

        }
    };

    /**
     * Drops the pending request and the session flag, dismisses any open confirmation dialog and
     * stops its countdown, stops the controlled session, clears the stored request and withdraws
     * both request notifications.
     */
    private void clearRemoteControlState() {
        pendingReqAction = null;
        RemoteControlledManager.getInstance().sessionActive = false;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            mainHandler.removeCallbacks(countdownRunnable);
        }
        RemoteControlledManager.getInstance().stopToBeControl();
        MMKVUtil.setLastRequestControlledData("");
        NotificationUtils.cancelNotification(LocalInfo.getInstance().getApplication(),10003);
        NotificationUtils.cancelNotification(LocalInfo.getInstance().getApplication(),10001);
    }

    /**
     * Called by replyControlledError, so every error reply also resets the control mode to
     * watch-only.
     */
    private void resetPendingRequest() {
        pendingReqAction = null;
        controlModeFull = false;
    }
    /**
     * Set by onControlInitSuccess from the control type (true for 1) and passed to startControl
     * when the conference info arrives.
     */
    private boolean controlModeFull = false;

    /**
     * Controlled side: asks the ertc gen endpoint for conference info with the request's appId,
     * customId and rtcToken. A valid reply starts the controlled session; a network error replies
     * 400, and any other failure replies 500 with the HTTP code, each after logging a pair-fail
     * event. Callbacks run on an OkHttp thread.
     */
    private void requestConferenceInfoForControlled(final WebSocketRemoteControlReqNoAuthAction action) {
        // 拉取VTM会议信息
        LogUtils.debug(TAG,"genVTMInfo appId= " + action.getAppId() + ", customId= " + action.getCustomId());

        OkHttpClient client = new OkHttpClient();
        String openUrl = HttpCache.getInstance().getOpenUrl();
        HttpUrl httpUrl = openUrlBuilder(openUrl)
                .addPathSegments("api/v3/ertc/gen")
                .addQueryParameter("groupLineId", "2")
                .addQueryParameter("appId", action.getAppId())
                .addQueryParameter("customId", action.getCustomId())
                .build();

        Request request = new Request.Builder()
                .url(httpUrl)
                .addHeader("accessToken", action.getRtcToken())
                .post(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtils.debug(TAG,"genVTMInfo onFailure= " + e.getMessage());
                e.printStackTrace();
                RemoteControlEvent.sendPairFailEvent("400","", "biz_controlled");
                replyControlledError(400, "创建连接请求失败");
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call,@NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String jsonBody = body.string();
                        LogUtils.debug(TAG,"genVTMInfo onResponse " + JSONUtil.toJson((Object) jsonBody));
                        ConferenceResponse responseVtm = JSONUtil.fromJsonToClass(jsonBody, ConferenceResponse.class);
                        if (responseVtm != null && responseVtm.isSuccess() && responseVtm.getData() !=null &&
                                responseVtm.getData().getConferenceInfos() !=null) {
                            // controlModeFull is read when the reply arrives, so a change after
                            // the request was sent is what startControl receives.
                            RemoteControlledManager.getInstance().startControl(action,responseVtm,controlModeFull);
                        } else {
                            RemoteControlEvent.sendPairFailEvent("500","", "biz_controlled");
                            replyControlledError(500, "创建连接请求失败" + response.code());
                        }
                    } else {
                        LogUtils.debug(TAG,"genVTMInfo onResponse 失败= " + response.code() + "，message=  " + response.message());
                        RemoteControlEvent.sendPairFailEvent("500","", "biz_controlled");
                        replyControlledError(500, "创建连接请求失败" + response.code());
                    }
                } else {
                    RemoteControlEvent.sendPairFailEvent("500","", "biz_controlled");
                    replyControlledError(500, "创建连接请求失败" + response.code());
                    response.close();
                }
            }
        });
    }


    /**
     * 发送上报消息
     *
     * @param reportDeviceReqAction
     */
    public void reportDevice(WebSocketReportDeviceReqAction reportDeviceReqAction) {
        // Drops the report without any log when the socket is down; the send result is only
        // logged.
        if (!connected || webSocket == null) {
            return;
        }
        String json = JSONUtil.toJson(reportDeviceReqAction);
        // 上报内容含安全密码，不写入日志
        LogUtils.debug(TAG,"reportDevice");
        boolean isSuccess = webSocket.send(json);
        LogUtils.debug(TAG,"reportDevice send result:" + isSuccess);
    }

    /**
     * 发送远程控制消息
     *
     * @param remoteControlReqAction
     */
    public void startRemoteControl(WebSocketRemoteControlReqAction remoteControlReqAction, String pairId, boolean needPairId) {
        // Controlling side: sends the control request and records how the later join password is
        // chosen. A down socket or a failed send reports error 90001; the reply arrives later as
        // remote_control_resp.
        if (!connected || webSocket == null) {
            LogUtils.debug(TAG,"startRemoteControl socket is not connected");
            if (remoteControlListener != null) {
                remoteControlListener.onError(90001, "发送请求失败");
            }
            return;
        }
        this.usePendingPairId = needPairId;
        // A null pairId clears the stored id even when needPairId is true, so the temp password is
        // used instead.
        if (needPairId && pairId != null) {
            this.pendingPairId = pairId;
        } else {
            this.pendingPairId="";
        }
        String json = JSONUtil.toJson(remoteControlReqAction);
        LogUtils.debug(TAG,"startRemoteControl: "+ json);
        boolean isSuccess = webSocket.send(json);
        if (!isSuccess) {
            LogUtils.debug(TAG,"startRemoteControl send fail");
            if (remoteControlListener != null) {
                remoteControlListener.onError(90001, "发送请求失败");
            }
        }
    }

    /**
     * 发送取消远程控制消息
     *
     * @param remoteControlCancelReqAction
     */
    public void cancelRemoteControl(WebSocketRemoteControlReqCancelAction remoteControlCancelReqAction) {
        // Sent only on a connected socket, and the send result is ignored.
        if (!connected || webSocket == null) {
            return;
        }
        String json = JSONUtil.toJson(remoteControlCancelReqAction);
        LogUtils.debug(TAG,"cancelRemoteControl: "+ json);
        webSocket.send(json);
    }

    /**
     * Removes the 20 s password-request timer; calling it when nothing is posted has no effect.
     */
    public void cancelHasPwdRequestCountDown() {
        LogUtils.debug(TAG,"cancelHasPwdRequestCountDown");
        mainHandler.removeCallbacks(hasPwdTimeoutRunnable);
    }


    /**
     * Listeners are called on the main thread through mainListener.
     */
    public void addListener(WebSocketEventListener listener) {
        eventListeners.add(listener);
    }
    public void removeListener(WebSocketEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * control_disconnect and device_controlled_msg are handled here; any other notice is forwarded
     * to the RN side with its whole customContent as the params string. Unparsable content is
     * logged and dropped.
     */
    private void handleRemoteNotice(JSONObject jsonObject) {
        JSONObject customContent = parseCustomContent(jsonObject);
        if (customContent == null) {
            LogUtils.error(TAG, "handleRemoteNoticeReq customContent parse failed");
            return;
        }

        String msgType = customContent.optString("msgType");
        if ("control_disconnect".equals(msgType)) {
            handleControlDisconnect(customContent);
            return;
        }
        if ("device_controlled_msg".equals(msgType)) {
            handleDeviceControlledMsg(customContent);
            return;
        }
        IoTProgramNavigator.IoTProgramModuleService service = ARouterServiceProvider.provide(
                IoTProgramNavigator.IoTProgramModuleService.class,
                "/iot_program/rn");
        if (service != null) {
            com.facebook.react.bridge.WritableMap map = com.facebook.react.bridge.Arguments.createMap();
            map.putString("params", customContent.toString());
            service.sendDeviceStatusEventToRn("deviceStatusNotice", map);
        }
    }

    /**
     * A missing type becomes -1, so only the RN notice is sent and no user-facing message appears.
     */
    private void handleDeviceControlledMsg(JSONObject customContent) {
        JSONObject body = parseBody(customContent);
        if (body == null) {
            LogUtils.error(TAG, "device_controlled_msg body is null");
            return;
        }
        String controlledDeviceCode = body.optString("controlledDeviceCode");
        String controlledDeviceName = body.optString("controlledDeviceName");
        int type = body.optInt("type", -1);
        LogUtils.debug(TAG,
                "device_controlled_msg controlledDeviceCode=" + controlledDeviceCode
                        + ", controlledDeviceName=" + controlledDeviceName
                        + ", type=" + type);
        onDeviceControlledNotice(controlledDeviceCode, controlledDeviceName, type);
    }

    /**
     * Matches the notice's pairId against both the controlling and the controlled session; both
     * can match, and each match ends its own session. Empty current pair ids never match, and an
     * empty incoming pairId is ignored.
     */
    private void handleControlDisconnect(JSONObject customContent) {
        JSONObject body = parseBody(customContent);
        String pairId = body == null ? "" : body.optString("pairId");
        String controlDeviceCode = body == null ? "" : body.optString("controlDeviceCode");
        String controlledDeviceCode = body == null ? "" : body.optString("controlledDeviceCode");

        String currentControlPairId = RemoteControlManager.getInstance().getPairId();
        String currentControlledPairId = RemoteControlledManager.getInstance().getPairId();
        boolean matchControl = !TextUtils.isEmpty(currentControlPairId)
                && TextUtils.equals(pairId, currentControlPairId);
        boolean matchControlled = !TextUtils.isEmpty(currentControlledPairId)
                && TextUtils.equals(pairId, currentControlledPairId);

        LogUtils.debug(TAG,
                "收到一键断连通知：control_disconnect pairId=" + pairId
                        + ", controlDeviceCode=" + controlDeviceCode
                        + ", controlledDeviceCode=" + controlledDeviceCode
                        + ", currentControlPair=" + currentControlPairId
                        + ", currentControlledPair=" + currentControlledPairId);

        if (TextUtils.isEmpty(pairId)) {
            LogUtils.error(TAG, "control_disconnect pairId is empty, ignore");
            return;
        }

        if (matchControl) {
            EventBus.getDefault().post(new DisconnectRemoteControlNoticeEvent());
        }
        if (matchControlled) {
            RemoteControlledManager.getInstance().stopToBeControl();
        }
        if (!matchControl && !matchControlled) {
            LogUtils.debug(TAG, "control_disconnect ignore, pairId not match current session");
        }
    }

    /**
     * customContent may arrive as a nested object or as a JSON string; an absent, empty or
     * unparsable value gives null.
     */
    private JSONObject parseCustomContent(JSONObject jsonObject) {
        Object contentObj = jsonObject.opt("customContent");
        if (contentObj instanceof JSONObject) {
            return (JSONObject) contentObj;
        }
        if (contentObj instanceof String) {
            String str = (String) contentObj;
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                return new JSONObject(str);
            } catch (Exception e) {
                LogUtils.debug(TAG, "parseRemoteNoticeCustomContent error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Same rules as parseCustomContent, applied to the body field.
     */
    private JSONObject parseBody(JSONObject jsonObject) {
        Object bodyObj = jsonObject.opt("body");
        if (bodyObj instanceof JSONObject) {
            return (JSONObject) bodyObj;
        }
        if (bodyObj instanceof String) {
            String str = (String) bodyObj;
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            try {
                return new JSONObject(str);
            } catch (Exception e) {
                LogUtils.debug(TAG, "parseRemoteNoticeBody error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * The RN side always gets a commonNotice with type 0. A user-facing message follows only for
     * type 1 about another device: a top dialog in the foreground when in-app notifications are
     * on, or a system notification in the background.
     */
    private void onDeviceControlledNotice(String controlledDeviceCode, String controlledDeviceName, int type) {
        IoTProgramNavigator.IoTProgramModuleService service = ARouterServiceProvider.provide(
                IoTProgramNavigator.IoTProgramModuleService.class,
                "/iot_program/rn");
        if (service != null) {
            com.facebook.react.bridge.WritableMap map = com.facebook.react.bridge.Arguments.createMap();
            map.putInt("type", 0);
            service.sendDeviceStatusEventToRn("commonNotice", map);
            LogUtils.debug(TAG, "onDeviceControlledNoticeEvent send commonNotice to RN: type=0");
        }

        Context context = LocalInfo.getInstance().getApplication();
        // 仅 type=1 时展示
        if (type != 1) {
            return;
        }
        // 如果被控设备是自己，则不处理
        if (controlledDeviceCode.equals(MMKVUtil.getDeviceCode())) {
            LogUtils.debug(TAG, "onDeviceControlledNoticeEvent: 被控设备是自己，忽略通知");
            return;
        }

        if (controlledDeviceName == null) {
            controlledDeviceName = "";
        }
        // The string resource is formatted with a NUL placeholder and split around it, so the name
        // can be inserted separately. For example, a formatted text "A\0B" gives prefix "A" and
        // suffix "B"; with no NUL both parts are empty and the message is just the name.
        String messageText = context.getString(R.string.ys_top_push_message_device_connected, "\0");
        int nameIndex = messageText.indexOf('\0');
        String prefix = nameIndex >= 0 ? messageText.substring(0, nameIndex) : "";
        String suffix = nameIndex >= 0 ? messageText.substring(nameIndex + 1) : "";
        String fullMessage = prefix + controlledDeviceName + suffix;

        if (MMKVUtil.isRunOnForeground()) {
            // 应用在前台：展示顶部推送弹窗
            if (MMKVUtil.getNotificationSwitchStatusInApp()) {
                TopPushDialogManager.showWithDeviceName(prefix, controlledDeviceName, suffix,
                        new Runnable() {
                            @Override
                            public void run() {
                                openRemoteMessagePage();
                            }
                        });
            }
        } else {
            // 应用在后台：发送系统通知
            try {
                // Masking to 31 bits keeps the id non-negative, and using the time gives each
                // notice its own id, so later notices do not replace earlier ones.
                int notificationId = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
                android.app.PendingIntent pendingIntent = buildRemoteMessagePendingIntent(context,
                        notificationId);

                int appNameResId =
                        context.getResources().getIdentifier("saas_app_name", "string",
                                context.getPackageName());
                String title = appNameResId != 0 ? context.getString(appNameResId) : "示例应用";
                NotificationUtils.showNotification(context, title, fullMessage, pendingIntent,
                        notificationId);
            } catch (Exception e) {
                LogUtils.debug(TAG, "onDeviceControlledNoticeEvent send notification error", e);
            }
        }
    }

    /**
     * Returns null when the remote message service is not available; the caller still shows the
     * notification with that null intent.
     */
    private android.app.PendingIntent buildRemoteMessagePendingIntent(
            Context context, int notificationId) {
        RemoteMessageNavigator.RemoteMessageService service = ARouterServiceProvider.provide(
                RemoteMessageNavigator.RemoteMessageService.class,
                "/remote_message/service");
        if (service != null) {
            return service.buildNotificationPendingIntent(context, notificationId);
        }
        // 如果服务不可用，记录日志并返回null
        LogUtils.error(TAG, "buildRemoteMessagePendingIntent service is null");
        return null;
    }

}
