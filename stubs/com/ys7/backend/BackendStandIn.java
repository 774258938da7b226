// Stand-in for the app's backend (sign-in, account and device service): answers the app's Retrofit services and the dc-log client from in-memory state, on a MockWebServer.
package com.ys7.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.oblatix.ezdesksdk.http.ConferenceInfos;
import com.oblatix.ezdesksdk.http.PublicKey;
import com.oblatix.ezdesksdk.http.VtmData;
import com.ys7.saas.common.core.dclog.OblatixLog;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.constant.HttpSPKeys;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.common.http.response.DeviceInfo;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.app.AppProtocolResponse;
import com.ys7.saas.common.http.response.app.PackageConfigResponse;
import com.ys7.saas.common.http.response.ys.GrayConfigInfo;
import com.ys7.saas.tools.SPUtil;
import com.ys7.user_sdk.http.bean.OpenAuthSmsInitResponse;
import com.ys7.user_sdk.http.response.VersionInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Every answer carries both status shapes the app reads: meta {code, message} (AccountBaseResponse,
 * YsBaseResponse) and code/msg (BaseResponse), with the same number. Error codes are the ones the
 * app's callers handle: 60108 account or password wrong, 60109 wrong SMS code, 60111 no live SMS
 * code, 60110 wrong picture code, 60401 terminal not bound (SMS login), 60400 terminal limit,
 * 60201 cancellation refused, 20028 refresh token unknown; HTTP 401 for a missing, unknown or
 * expired access token. Codes no caller tells apart get 400.
 * <p>
 * The WebSocket relays the signalling between the devices registered on it: a remote_control_req
 * goes to its targetCode (with the source's code, an app id, an RTC token and customContent as a
 * string), the answer (remote_control_resp) back to its sourceCode, and every other message that
 * names a targetCode (cancel, notices, pair results) to that device. A request for a device not
 * online is answered to its source with 40001 (code never issued nor registered) or 40002 (known,
 * not connected). The RTC rooms: api/v3/ertc/gen makes a room for the RTC token of a relayed
 * request; api/v3/ertc/join joins it by roomId with the same token and a password the target
 * holds: the safe password of its last device report or the temporary one its accepting answer
 * named.
 */
public final class BackendStandIn {

    public static final String DC_LOG_PATH = "/dclog";
    /** Where the DevOps log upload posts, on the app's server. */
    public static final String LOG_UPLOAD_PATH = "/api/log/upload";
    public static final String WEBSOCKET_PATH = "/ws/remote/tool";
    static final int ACCOUNT_WRONG = 60108, SMS_WRONG = 60109, PIC_CODE_WRONG = 60110, SMS_EXPIRED = 60111;
    static final int DEVICES_LIMIT = 60400, NO_AUTH_DEVICE = 60401, CANCELLATION_FAIL = 60201, TOKEN_EXPIRED = 20028;
    static final int MAX_TERMINALS = 5;
    static final int CLIENT_NOT_REGISTERED = 40001, CLIENT_NOT_ONLINE = 40002;
    private static final Gson GSON = new Gson();
    /** Kept so its level stays set: MockWebServer logs every request at INFO. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    static final class Account {
        long id;
        String phone, passwordMd5, nickName, avatar, email;
        boolean passwordChanged;
        final Map<String, String> terminals = new LinkedHashMap<>(); // terminal id -> name
        final JsonObject push = new JsonObject();
        final Map<String, String> readProtocols = new HashMap<>(); // key -> url read
    }

    static final class Session {
        Account account;
        String terminal, clientCode, access, refresh, open;
        boolean expired;
    }

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>(); // by phone
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code
    private final Map<String, Boolean> smsUsed = new HashMap<>();
    private final Map<String, String> picCodes = new HashMap<>(); // account -> last picture code
    private final Map<String, String> deviceCodes = new HashMap<>(); // device id -> device code
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, JsonObject> openControls = new LinkedHashMap<>(); // pid -> start log
    private final List<JsonObject> controlLogs = new ArrayList<>();
    private final List<JsonObject> dcLog = new ArrayList<>();
    private final List<byte[]> logUploads = new ArrayList<>();
    private final Map<String, VersionInfo> releases = new HashMap<>(); // appType ("" = latest)
    private final Map<String, GrayConfigInfo> grayConfigs = new HashMap<>();
    private final Map<String, List<AppInfo>> sensitiveApps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>(); // third-party code -> phone
    private final Map<String, String> protocols = new LinkedHashMap<>(); // key -> url
    private final List<String> menus = new ArrayList<>(List.of("remote_control", "device_manage", "sensitive_apps", "mine"));
    private long nextUserId = 10001;
    // WebSocket: device code -> its socket once registered; what devices sent
    private final Map<String, WebSocket> wsDevices = new LinkedHashMap<>();
    private final Map<String, JsonObject> wsReports = new HashMap<>(); // device code -> last device_report_req
    private final List<JsonObject> wsControlResponses = new ArrayList<>(); // remote_control_resp received
    private final Set<String> wsKnown = new HashSet<>(); // device codes that ever registered
    private final Map<String, JsonObject> rtcRequests = new HashMap<>(); // RTC token -> relayed request
    private final Map<String, Room> rooms = new HashMap<>(); // room id -> room
    private long nextRoomId = 700000001, nextClientId = 1;

    /** An RTC room, made by ertc/gen for one relayed request. */
    static final class Room {
        ConferenceInfos infos;
        String token, customId, target;
        String tempPassword; // what the target's accepting answer named
    }

    private BackendStandIn() {
        List<AppInfo> android = new ArrayList<>();
        android.add(app(1, "支付宝", "com.eg.android.AlipayGphone", 1));
        android.add(app(2, "微信", "com.tencent.mm", 0));
        sensitiveApps.put("android", android);
    }

    /** Binds 127.0.0.1 on a free port. */
    public static BackendStandIn start() throws IOException {
        SERVER_LOG.setLevel(Level.WARNING);
        BackendStandIn s = new BackendStandIn();
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (s) {
                    return s.answer(request);
                }
            }
        });
        s.server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = s.url();
        s.protocols.put("serviceProtocol", base + "/agreement/service?v=1");
        s.protocols.put("privatePolicy", base + "/agreement/privacy?v=1");
        s.protocols.put("securityPolicy", base + "/agreement/security?v=1");
        return s;
    }

    /** e.g. http://127.0.0.1:40123 (no trailing slash); store it under HttpSPKeys.KEY_SERVER_CONFIG. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Where OblatixLog should post (SPUtil key "dc_log_server"). */
    public String dcLogUrl() {
        return url() + DC_LOG_PATH;
    }

    /**
     * Points the app here: its server (HttpSPKeys.KEY_SERVER_CONFIG), WebSocket, open platform
     * (KEY_OPEN_CONFIG, the ertc calls) and dc-log server. SPUtil must be initialised.
     */
    public void pointAppHere() {
        SPUtil.putString(HttpSPKeys.KEY_SERVER_CONFIG, url());
        SPUtil.putString(HttpSPKeys.KEY_OPEN_CONFIG, url());
        SPUtil.putString(HttpSPKeys.KEY_WEBSOCKET_CONFIG, "ws://127.0.0.1:" + server.getPort() + "/ws/remote/tool");
        SPUtil.putString(OblatixLog.KEY_LOG_SERVER, dcLogUrl());
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<JsonObject> dcLogEvents() {
        return new ArrayList<>(dcLog);
    }

    /** The files the DevOps log upload sent, in the order received. */
    public synchronized List<byte[]> logUploads() {
        return new ArrayList<>(logUploads);
    }

    /** Start and end logs of remote control, in the order received. */
    public synchronized List<JsonObject> controlLogs() {
        return new ArrayList<>(controlLogs);
    }

    /** Every access token issued so far now answers 401; refresh tokens stay good. */
    public synchronized void expireTokens() {
        for (Session s : byAccess.values()) {
            s.expired = true;
        }
    }

    /** Publishes a release for an appType (null: the one /v3/clients/version/lastest gives). */
    public synchronized void publishVersion(String appType, String ver, String updateContent, String packageUrl, boolean force) {
        VersionInfo v = new VersionInfo();
        v.ver = ver;
        v.updateContent = updateContent;
        v.packageUrl = packageUrl;
        v.isForceUpdate = force ? 1 : 0;
        releases.put(appType == null ? "" : appType, v);
    }

    public synchronized void setGrayConfig(int grayType, String switchStatus, String extInfo) {
        grayConfigs.put(String.valueOf(grayType), new GrayConfigInfo(grayType, switchStatus, extInfo));
    }

    /** Device codes registered on the WebSocket (register_req answered with 200) and still connected. */
    public synchronized List<String> registeredDevices() {
        return new ArrayList<>(wsDevices.keySet());
    }

    /** The last device_report_req a device sent, or null. */
    public synchronized JsonObject deviceReport(String deviceCode) {
        return wsReports.get(deviceCode);
    }

    /** remote_control_resp messages the devices sent, oldest first. */
    public synchronized List<JsonObject> controlResponses() {
        return new ArrayList<>(wsControlResponses);
    }

    /**
     * Sends a controller's remote_control_req to a registered device, as the server relays it.
     * customContent is the request's inner JSON (RemoteControlCustomContentActionNoAuth); returns the
     * request id, or null when the device is not registered.
     */
    public String sendRemoteControlRequest(String sourceCode, String targetCode, String customContent) {
        String reqId = UUID.randomUUID().toString();
        return relayRequest(sourceCode, targetCode, reqId, new JsonPrimitive(customContent)) ? reqId : null;
    }

    /** Sends a request to its target as the server relays it; false when the target is not registered. */
    private synchronized boolean relayRequest(String sourceCode, String targetCode, String reqId, JsonElement customContent) {
        String rtcToken = "rtc-" + reqId;
        JsonObject req = new JsonObject();
        req.addProperty("serverType", "remote_control_req");
        req.addProperty("reqId", reqId);
        req.addProperty("sourceCode", sourceCode);
        req.addProperty("targetCode", targetCode);
        req.addProperty("appId", "stand-in-app");
        req.addProperty("rtcToken", rtcToken);
        req.addProperty("customId", sourceCode);
        req.addProperty("customContent", asText(customContent));
        if (!sendToDevice(targetCode, req.toString())) {
            return false;
        }
        rtcRequests.put(rtcToken, req);
        return true;
    }

    /** A JSON value as the string the devices read: a string as it is, anything else as JSON. */
    private static String asText(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Sends a text frame to a registered device; false when it is not registered. */
    public synchronized boolean sendToDevice(String deviceCode, String text) {
        WebSocket socket = wsDevices.get(deviceCode);
        return socket != null && socket.send(text);
    }

    /** The server side of one device's WebSocket: register, heartbeat, device report, control answers. */
    private final class DeviceSocket extends WebSocketListener {
        private String deviceCode;

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject in = parse(text);
            String type = in.has("serverType") ? in.get("serverType").getAsString() : "";
            synchronized (BackendStandIn.this) {
                switch (type) {
                    case "register_req": {
                        String code = in.has("clientCode") ? in.get("clientCode").getAsString() : "";
                        JsonObject out = new JsonObject();
                        out.addProperty("serverType", "register_resp");
                        if (code.isEmpty()) {
                            out.addProperty("code", "400");
                            out.addProperty("msg", "clientCode is empty");
                        } else {
                            deviceCode = code;
                            wsDevices.put(code, socket);
                            wsKnown.add(code);
                            out.addProperty("code", "200");
                            out.addProperty("msg", "success");
                        }
                        socket.send(out.toString());
                        break;
                    }
                    case "idle": {
                        JsonObject out = new JsonObject();
                        out.addProperty("serverType", "idle_resp");
                        socket.send(out.toString());
                        break;
                    }
                    case "device_report_req":
                        if (in.has("deviceCode") && !in.get("deviceCode").isJsonNull()) {
                            wsReports.put(in.get("deviceCode").getAsString(), in);
                        }
                        break;
                    case "remote_control_req": {
                        String target = s(in, "targetCode");
                        String reqId = empty(s(in, "reqId")) ? UUID.randomUUID().toString() : s(in, "reqId");
                        if (deviceCode != null && !relayRequest(deviceCode, target, reqId, in.get("customContent"))) {
                            boolean known = target != null && (wsKnown.contains(target) || deviceCodes.containsValue(target));
                            JsonObject out = new JsonObject();
                            out.addProperty("serverType", "remote_control_resp");
                            out.addProperty("reqId", reqId);
                            out.addProperty("sourceCode", deviceCode);
                            out.addProperty("targetCode", target);
                            out.addProperty("code", String.valueOf(known ? CLIENT_NOT_ONLINE : CLIENT_NOT_REGISTERED));
                            out.addProperty("msg", known ? "设备不在线" : "设备未注册");
                            socket.send(out.toString());
                        }
                        break;
                    }
                    case "remote_control_resp": {
                        wsControlResponses.add(in);
                        Room room = rooms.get(String.valueOf(s(in, "pairId")));
                        if ("200".equals(s(in, "code")) && room != null && room.target.equals(deviceCode)) {
                            JsonElement content = in.get("customContent");
                            room.tempPassword = s(parse(asText(content) == null ? "" : asText(content)), "tempPassword");
                        }
                        sendToDevice(s(in, "sourceCode"), text);
                        break;
                    }
                    default: {
                        // cancel, notices, pair results: to the device the message names
                        String target = s(in, "targetCode");
                        if (deviceCode != null && !empty(target)) {
                            JsonObject out = in.deepCopy();
                            out.addProperty("sourceCode", deviceCode);
                            if (in.has("customContent")) {
                                out.addProperty("customContent", asText(in.get("customContent")));
                            }
                            sendToDevice(target, out.toString());
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            forget(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            forget(socket);
        }

        private void forget(WebSocket socket) {
            synchronized (BackendStandIn.this) {
                if (deviceCode != null && wsDevices.get(deviceCode) == socket) {
                    wsDevices.remove(deviceCode);
                }
            }
        }
    }

    // ---- dispatch ----

    private MockResponse answer(RecordedRequest rq) {
        String path = rq.getRequestUrl().encodedPath();
        if (WEBSOCKET_PATH.equals(path)) {
            return new MockResponse().withWebSocketUpgrade(new DeviceSocket());
        }
        byte[] raw = rq.getBody().readByteArray();
        JsonObject in = parse(new String(raw, StandardCharsets.UTF_8));
        if ("GET".equals(rq.getMethod())) {
            switch (path) {
                case "/api/user/account/captcha/image": {
                    LoginInfo li = new LoginInfo();
                    li.captcha = issue(picCodes, rq.getRequestUrl().queryParameter("account"), 4);
                    return ok(li);
                }
                case "/api/user/account/captcha/register/v2": {
                    String code = issue(picCodes, rq.getRequestUrl().queryParameter("phone"), 4);
                    return ok(Base64.getEncoder().encodeToString(code.getBytes(StandardCharsets.UTF_8)));
                }
                case "/api/client/upgrade/check":
                    return version(rq.getRequestUrl().queryParameter("appType"), rq.getHeader("clientVersion"));
                case "/v3/clients/version/lastest":
                    return version("", rq.getHeader("clientVersion"));
                case "/api/client/user/gray/info":
                    return gray(rq.getRequestUrl().queryParameter("grayTypes"));
                default:
                    if (files.containsKey(path)) { // what an avatar upload answered with
                        return new MockResponse().setHeader("Content-Type", "image/jpeg")
                                .setBody(new okio.Buffer().write(files.get(path)));
                    }
            }
        }
        switch (path) {
            case DC_LOG_PATH:
                dcLog.add(in);
                return ok(null);
            case LOG_UPLOAD_PATH: {
                byte[] file = filePart(rq.getHeader("Content-Type"), raw);
                if (file == null || file.length == 0) {
                    return fail(400, "上传的日志为空");
                }
                logUploads.add(file);
                return ok(null);
            }
            case "/api/user/account/captcha":
                return empty(s(in, "phone")) ? fail(400, "手机号不能为空") : issueSms(s(in, "phone"));
            case "/api/user/account/captcha/v2":
                return smsForBiz(in);
            case "/api/user/account/captcha/register": {
                OpenAuthSmsInitResponse r = new OpenAuthSmsInitResponse();
                r.success = 1;
                r.gt = Integer.toHexString(System.identityHashCode(this));
                r.challenge = UUID.randomUUID().toString().replace("-", "");
                r.newCaptcha = true;
                return ok(r);
            }
            case "/api/user/account/bind/step2": {
                MockResponse bad = useSms(s(in, "phone"), s(in, "captcha"));
                return bad != null ? bad : ok(1L);
            }
            case "/api/user/account/register/check":
                return registerCheck(in);
            case "/api/user/account/register":
                return register(in);
            case "/api/user/account/password/reset":
                return resetPassword(in);
            case "/api/user/account/login/clientCode":
                return login(in, false);
            case "/api/user/account/login/clientCode/v3":
                return login(in, true);
            case "/api/user/account/login/verify/captcha": {
                Account a = accounts.get(s(in, "phone"));
                if (a == null || !a.passwordMd5.equalsIgnoreCase(s(in, "password"))) {
                    return fail(ACCOUNT_WRONG, "账号或密码错误").setResponseCode(400);
                }
                return issueSms(a.phone);
            }
            case "/api/user/account/refresh/token":
                return refresh(s(in, "refreshToken"));
            case "/api/user/account/terminal/bind":
                return bindTerminal(in);
            case "/api/remote/tool/device/code/generate":
                return ok(deviceCode(rq.getHeader("featureCode")));
            case "/api/remote/tool/device/code/generate/v3":
                return ok(deviceCode(s(in, "deviceId")));
            case "/api/v3/ertc/gen":
                return genRoom(rq);
            case "/api/v3/ertc/join":
                return joinRoom(rq);
            case "/api/remote/tool/app/sensitive/list": {
                String platform = s(in, "platform");
                return ok(sensitiveApps.getOrDefault(platform == null ? "" : platform.toLowerCase(), new ArrayList<>()));
            }
            case "/api/config/ecology/config/customize/get": {
                PackageConfigResponse.Data d = new PackageConfigResponse.Data();
                d.basic = new PackageConfigResponse.Basic();
                d.basic.serviceProtocol = protocols.get("serviceProtocol");
                d.basic.privatePolicy = protocols.get("privatePolicy");
                d.basic.securityPolicy = protocols.get("securityPolicy");
                return ok(d);
            }
            default:
                break;
        }
        Session s = session(rq.getHeader("Authorization"));
        boolean known = path.startsWith("/api/");
        if (s == null) {
            return known ? fail(401, "登录已失效").setResponseCode(401) : fail(404, "not found").setResponseCode(404);
        }
        return member(path, in, raw, rq, s);
    }

    /** Endpoints that need a live access token. */
    private MockResponse member(String path, JsonObject in, byte[] raw, RecordedRequest rq, Session s) {
        Account a = s.account;
        switch (path) {
            case "/api/user/account/captcha/v5":
                return issueSms(a.phone);
            case "/api/user/account/bind/step1":
                return ok(a.passwordChanged ? 1L : 0L);
            case "/api/user/account/info":
                return ok(userBean(a));
            case "/api/user/member/info/app": {
                JsonObject o = GSON.toJsonTree(userBean(a)).getAsJsonObject();
                o.addProperty("phone", a.phone);
                o.addProperty("email", a.email);
                o.addProperty("clientType", rq.getRequestUrl().queryParameter("clientType"));
                return ok(o);
            }
            case "/api/user/account/info/edit":
                if (in.has("nickName")) a.nickName = s(in, "nickName");
                if (in.has("headPortraitUrl")) a.avatar = s(in, "headPortraitUrl");
                return ok(null);
            case "/api/user/file/upload/check": {
                byte[] file = filePart(rq.getHeader("Content-Type"), raw);
                if (file == null || file.length == 0) {
                    return fail(400, "上传的图片为空");
                }
                String name = "/api/user/file/" + a.id + "-" + (files.size() + 1) + ".jpg";
                files.put(name, file);
                return ok(url() + name);
            }
            case "/api/user/account/password/update": {
                if (!a.passwordMd5.equalsIgnoreCase(s(in, "oldPassword"))) {
                    return fail(ACCOUNT_WRONG, "原密码错误");
                }
                if (empty(s(in, "newPassword"))) {
                    return fail(400, "新密码不能为空");
                }
                a.passwordMd5 = s(in, "newPassword");
                a.passwordChanged = true;
                return ok(userBean(a));
            }
            case "/api/remote/tool/user/cancel/check":
                return ok(!inControl(a));
            case "/api/user/account/cancel": {
                if (inControl(a)) {
                    return fail(CANCELLATION_FAIL, "远程控制进行中，无法注销");
                }
                MockResponse bad = useSms(a.phone, s(in, "captcha"));
                if (bad != null) return bad;
                accounts.remove(a.phone);
                endSessions(a, null);
                return ok(null);
            }
            case "/api/user/account/bind": {
                String phone = s(in, "phone");
                if (empty(phone) || accounts.containsKey(phone)) {
                    return fail(400, "该账号已被绑定");
                }
                MockResponse bad = useSms(phone, s(in, "captcha"));
                if (bad != null) return bad;
                if (phone.contains("@")) { // the e-mail screen sends the address as the phone
                    a.email = phone;
                    return ok(null);
                }
                accounts.remove(a.phone);
                a.phone = phone;
                accounts.put(phone, a);
                return ok(null);
            }
            case "/api/user/account/terminal/unbind":
            case "/api/user/account/terminal/delete": {
                MockResponse bad = useSms(a.phone, s(in, "captcha"));
                if (bad != null) return bad;
                if (in.has("terminalIdentifiers")) {
                    for (JsonElement e : in.getAsJsonArray("terminalIdentifiers")) {
                        a.terminals.remove(e.getAsString());
                        endSessions(a, e.getAsString());
                    }
                }
                return ok(null);
            }
            case "/api/user/account/logout":
                byAccess.remove(s.access);
                byRefresh.remove(s.refresh);
                return ok(a.phone);
            case "/api/user/account/terminal/list":
                return ok(terminals(a));
            case "/api/user/open-app/auth/getcode": {
                String code = UUID.randomUUID().toString().replace("-", "");
                authCodes.put(code, a.phone);
                JsonObject o = new JsonObject();
                o.addProperty("code", code);
                return ok(o);
            }
            case "/api/user/component-open/sso/oauth2/getEZAccessToken": {
                JsonObject o = new JsonObject();
                o.addProperty("accessToken", s.open);
                return ok(o);
            }
            case "/api/user/member/query/terms/url":
                return ok(protocols);
            case "/api/user/member/terms/update":
                a.readProtocols.putAll(protocols);
                return ok(null);
            case "/api/operation/update/warn/red/dot": {
                List<AppProtocolResponse.Data> unread = new ArrayList<>();
                for (Map.Entry<String, String> p : protocols.entrySet()) {
                    if (!p.getValue().equals(a.readProtocols.get(p.getKey()))) {
                        AppProtocolResponse.Data d = new AppProtocolResponse.Data();
                        d.updateKey = p.getKey();
                        d.updateTheme = p.getKey().equals("serviceProtocol") ? "服务协议"
                                : p.getKey().equals("privatePolicy") ? "隐私政策" : "安全政策";
                        unread.add(d);
                    }
                }
                return ok(unread);
            }
            case "/api/operation/update/warn/red/dot/read": {
                String key = s(in, "updateKey");
                for (Map.Entry<String, String> p : protocols.entrySet()) {
                    if (key == null || key.equals(p.getKey())) a.readProtocols.put(p.getKey(), p.getValue());
                }
                return ok(null);
            }
            case "/api/user/member/app/menu/info":
                return ok(menus);
            case "/api/msg/user/free/info":
                return ok(a.push);
            case "/api/msg/user/free/update":
                for (Map.Entry<String, JsonElement> e : in.entrySet()) a.push.add(e.getKey(), e.getValue());
                return ok(null);
            case "/api/remote/tool/log/control/start":
                in.addProperty("account", a.phone);
                controlLogs.add(in);
                openControls.put(String.valueOf(s(in, "pid")), in);
                return ok(null);
            case "/api/remote/tool/log/control/end":
                in.addProperty("account", a.phone);
                controlLogs.add(in);
                openControls.remove(String.valueOf(s(in, "pid")));
                return ok(null);
            default:
                return fail(404, "not found").setResponseCode(404);
        }
    }

    // ---- RTC rooms ----

    /** A room for the request whose RTC token comes in the accessToken header. */
    private MockResponse genRoom(RecordedRequest rq) {
        String token = rq.getHeader("accessToken");
        JsonObject req = token == null ? null : rtcRequests.get(token);
        if (req == null) {
            return fail(401, "rtc token 无效");
        }
        Room room = new Room();
        room.token = token;
        room.customId = rq.getRequestUrl().queryParameter("customId");
        room.target = s(req, "targetCode");
        ConferenceInfos infos = new ConferenceInfos();
        infos.setRoomId(nextRoomId++);
        infos.setLimit(2);
        infos.setBeginTime(System.currentTimeMillis());
        infos.setEndTime(infos.getBeginTime() + 24 * 3600 * 1000L);
        infos.setVtmAddress("127.0.0.1:" + server.getPort());
        infos.setVtmHttpsAddress(url());
        infos.setControlServerAddress("127.0.0.1:" + server.getPort());
        byte[] key = new byte[32];
        random.nextBytes(key);
        PublicKey publicKey = new PublicKey();
        publicKey.setKey(Base64.getEncoder().encodeToString(key));
        publicKey.setVersion(1);
        infos.setPublicKey(publicKey);
        room.infos = infos;
        rooms.put(String.valueOf(infos.getRoomId()), room);
        return ok(vtmData(room));
    }

    /** Joins a room made by gen: same RTC token, and a password its target holds. */
    private MockResponse joinRoom(RecordedRequest rq) {
        Room room = rooms.get(String.valueOf(rq.getRequestUrl().queryParameter("roomId")));
        if (room == null) {
            return fail(400, "房间不存在");
        }
        if (!room.token.equals(rq.getHeader("accessToken"))) {
            return fail(401, "rtc token 无效");
        }
        String password = rq.getRequestUrl().queryParameter("password");
        JsonObject report = wsReports.get(room.target);
        String safePassword = report == null ? null : s(report, "safePassword");
        if (empty(password) || !(password.equals(room.tempPassword) || password.equals(safePassword))) {
            return fail(400, "密码错误");
        }
        return ok(vtmData(room));
    }

    private VtmData vtmData(Room room) {
        VtmData data = new VtmData();
        data.setClientId(nextClientId++);
        data.setCustomId(room.customId);
        data.setConferenceInfos(room.infos);
        return data;
    }

    // ---- account jobs ----

    private MockResponse smsForBiz(JsonObject in) {
        String phone = s(in, "phone");
        if (empty(phone)) return fail(400, "手机号不能为空");
        boolean registered = accounts.containsKey(phone);
        if ("USER_REGISTRATION".equals(s(in, "bizType")) && registered) return fail(400, "该账号已注册");
        if ("RETRIEVE_PASSWORD".equals(s(in, "bizType")) && !registered) return fail(ACCOUNT_WRONG, "账号不存在");
        issueSms(phone);
        return ok(new JsonObject());
    }

    private MockResponse registerCheck(JsonObject in) {
        String phone = s(in, "phone");
        if (empty(phone)) return fail(400, "手机号不能为空");
        if (accounts.containsKey(phone)) return fail(400, "该账号已注册");
        String pic = picCodes.get(phone);
        if (pic != null && !pic.equalsIgnoreCase(s(in, "captcha"))) return fail(PIC_CODE_WRONG, "图片验证码错误");
        return ok(null);
    }

    private MockResponse register(JsonObject in) {
        String phone = s(in, "phone");
        if (empty(phone) || empty(s(in, "password"))) return fail(400, "账号和密码不能为空");
        if (accounts.containsKey(phone)) return fail(400, "该账号已注册");
        MockResponse bad = useSms(phone, s(in, "captcha"));
        if (bad != null) return bad;
        Account a = new Account();
        a.id = nextUserId++;
        a.phone = phone;
        a.passwordMd5 = s(in, "password");
        a.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        accounts.put(phone, a);
        String terminal = s(in, "terminalIdentifier");
        if (!empty(terminal)) a.terminals.put(terminal, s(in, "terminalName"));
        return ok(newSession(a, terminal, s(in, "clientCode")));
    }

    private MockResponse resetPassword(JsonObject in) {
        Account a = accounts.get(s(in, "phone"));
        if (a == null) return fail(ACCOUNT_WRONG, "账号不存在");
        if (empty(s(in, "password"))) return fail(400, "新密码不能为空");
        MockResponse bad = useSms(a.phone, s(in, "captcha"));
        if (bad != null) return bad;
        a.passwordMd5 = s(in, "password");
        a.passwordChanged = true;
        endSessions(a, null);
        return ok(null);
    }

    /**
     * Password first; then a terminal the account has not bound needs the SMS code (60401 until
     * one is sent) and room under the limit (60400). v3 sends those two as a non-2xx status with
     * the meta body, as UserApi.login reads them; everything else goes in a 200 body.
     */
    private MockResponse login(JsonObject in, boolean v3) {
        Account a = accounts.get(s(in, "phone"));
        if (a == null || !a.passwordMd5.equalsIgnoreCase(s(in, "password"))) {
            return fail(ACCOUNT_WRONG, "账号或密码错误");
        }
        String terminal = s(in, "terminalIdentifier");
        if (empty(terminal)) return fail(400, "终端标识不能为空");
        if (!a.terminals.containsKey(terminal)) {
            if (empty(s(in, "smsCode"))) {
                return refuse(v3, NO_AUTH_DEVICE, "新设备登录，请先短信验证");
            }
            if (a.terminals.size() >= MAX_TERMINALS) {
                return refuse(v3, DEVICES_LIMIT, "登录设备数量已达上限");
            }
            MockResponse bad = useSms(a.phone, s(in, "smsCode"));
            if (bad != null) return bad;
            a.terminals.put(terminal, s(in, "terminalName"));
        }
        return ok(newSession(a, terminal, s(in, "clientCode")));
    }

    private MockResponse bindTerminal(JsonObject in) {
        Account a = accounts.get(s(in, "phone"));
        if (a == null || (in.has("password") && !a.passwordMd5.equalsIgnoreCase(s(in, "password")))) {
            return fail(ACCOUNT_WRONG, "账号或密码错误");
        }
        String terminal = s(in, "terminalIdentifier");
        if (empty(terminal)) return fail(400, "终端标识不能为空");
        if (!a.terminals.containsKey(terminal) && a.terminals.size() >= MAX_TERMINALS) {
            return fail(DEVICES_LIMIT, "登录设备数量已达上限");
        }
        MockResponse bad = useSms(a.phone, s(in, "captcha"));
        if (bad != null) return bad;
        a.terminals.put(terminal, s(in, "terminalName"));
        return ok(null);
    }

    private MockResponse refresh(String refreshToken) {
        Session old = refreshToken == null ? null : byRefresh.remove(refreshToken);
        if (old == null || !accounts.containsValue(old.account)) {
            return fail(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        byAccess.remove(old.access);
        return ok(newSession(old.account, old.terminal, old.clientCode));
    }

    private LoginInfo newSession(Account a, String terminal, String clientCode) {
        Session s = new Session();
        s.account = a;
        s.terminal = terminal;
        s.clientCode = clientCode;
        s.access = UUID.randomUUID().toString().replace("-", "");
        s.refresh = UUID.randomUUID().toString().replace("-", "");
        s.open = UUID.randomUUID().toString().replace("-", "");
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        LoginInfo li = new LoginInfo();
        li.accessToken = s.access;
        li.refreshToken = s.refresh;
        li.openAccessToken = s.open;
        li.userId = a.id;
        li.terminals = terminals(a);
        li.clientType = clientCode == null ? "" : clientCode;
        return li;
    }

    private Session session(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Session s = byAccess.get(authorization.substring(7).trim());
        return s == null || s.expired || !accounts.containsValue(s.account) ? null : s;
    }

    /** Ends the account's sessions on one terminal, or all of them when terminal is null. */
    private void endSessions(Account a, String terminal) {
        for (Iterator<Session> it = byAccess.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.account == a && (terminal == null || terminal.equals(s.terminal))) {
                it.remove();
                byRefresh.remove(s.refresh);
            }
        }
    }

    private boolean inControl(Account a) {
        for (JsonObject start : openControls.values()) {
            if (a.phone.equals(s(start, "account"))) return true;
        }
        return false;
    }

    private MockResponse issueSms(String phone) {
        issue(smsCodes, phone, 6);
        smsUsed.put(phone, false);
        return ok(null);
    }

    /** Null when the code is the phone's last one and unused (it is then used up), else the error. */
    private MockResponse useSms(String phone, String code) {
        String held = phone == null ? null : smsCodes.get(phone);
        if (held == null || smsUsed.getOrDefault(phone, true)) return fail(SMS_EXPIRED, "验证码已失效，请重新获取");
        if (!held.equals(code)) return fail(SMS_WRONG, "验证码错误");
        smsUsed.put(phone, true);
        return null;
    }

    private String issue(Map<String, String> codes, String key, int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        codes.put(key == null ? "" : key, b.toString());
        return b.toString();
    }

    /** One code per device id, the same on every call. */
    private String deviceCode(String deviceId) {
        String key = deviceId == null ? "" : deviceId;
        while (!deviceCodes.containsKey(key)) {
            String code = String.valueOf(100000000 + random.nextInt(900000000));
            if (!deviceCodes.containsValue(code)) deviceCodes.put(key, code);
        }
        return deviceCodes.get(key);
    }

    private MockResponse version(String appType, String clientVersion) {
        VersionInfo r = releases.get(appType == null ? "" : appType);
        VersionInfo v = new VersionInfo();
        if (r != null) {
            v.ver = r.ver;
            v.updateContent = r.updateContent;
            v.packageUrl = r.packageUrl;
            v.isForceUpdate = r.isForceUpdate;
            v.hasNewVersion = clientVersion == null || compareVersions(r.ver, clientVersion) > 0;
        }
        return ok(v);
    }

    private MockResponse gray(String types) {
        Map<String, GrayConfigInfo> data = new LinkedHashMap<>();
        for (String t : (types == null ? "" : types).split(",")) {
            if (grayConfigs.containsKey(t.trim())) data.put(t.trim(), grayConfigs.get(t.trim()));
        }
        return ok(data);
    }

    // ---- helpers ----

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static List<DeviceInfo> terminals(Account a) {
        List<DeviceInfo> list = new ArrayList<>();
        for (String id : a.terminals.keySet()) {
            DeviceInfo d = new DeviceInfo();
            d.terminalIdentifier = id;
            list.add(d);
        }
        return list;
    }

    private static UserBean userBean(Account a) {
        UserBean u = new UserBean();
        u.id = a.id;
        u.nickName = a.nickName;
        u.headPortraitUrl = a.avatar;
        return u;
    }

    private static AppInfo app(int id, String name, String pkg, int force) {
        AppInfo info = new AppInfo(pkg);
        info.setId(id);
        info.setAppName(name);
        info.setForce(force);
        info.setFromServer(true);
        return info;
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(String contentType, byte[] raw) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return null;
        ByteString all = ByteString.of(raw);
        ByteString delim = ByteString.encodeUtf8("--" + contentType.substring(at + 9).replace("\"", "").trim());
        ByteString gap = ByteString.encodeUtf8("\r\n\r\n");
        int start = all.indexOf(delim);
        while (start >= 0) {
            int next = all.indexOf(delim, start + delim.size());
            if (next < 0) break;
            ByteString part = all.substring(start + delim.size(), next - 2);
            int sep = part.indexOf(gap);
            if (sep >= 0 && part.substring(0, sep).utf8().contains("name=\"file\"")) {
                return part.substring(sep + gap.size()).toByteArray();
            }
            start = next;
        }
        return null;
    }

    private static MockResponse refuse(boolean asHttpError, int code, String message) {
        MockResponse r = fail(code, message);
        return asHttpError ? r.setResponseCode(403) : r;
    }

    private static MockResponse ok(Object data) {
        return reply(200, "success", data);
    }

    private static MockResponse fail(int code, String message) {
        return reply(code, message, null);
    }

    private static MockResponse reply(int code, String message, Object data) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("meta", meta);
        o.addProperty("code", String.valueOf(code));
        o.addProperty("msg", message);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(GSON.toJson(o));
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    private static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
