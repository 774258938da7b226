/*
 * Drives the controller side of remote control through EZRNCommonMoudle.startRemoteControl. Before
 * each test, setUp starts a BackendStandIn server, sets this device's code, connects
 * WebSocketManager and waits for registration, and registers a SecondDevice as the target. The
 * module's React context returns a proxy for JS modules that records every remote-control emit in
 * EVENTS, so a test lets the device answer and then checks the one event's code and errorCode and
 * RemoteControlManager's state. tearDown closes the device socket, stops any engine session,
 * disconnects, stops the SDK, shuts the server down and waits 800 ms before the next test.
 */
package com.ys7.saas.iot_program.ezrn.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblatix.ezdesksdk.EzDeskApi;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.backend.BackendStandIn;
import com.ys7.backend.SecondDevice;
import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.action.RnBizCode;
import com.ys7.saas.tools.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;


/**
 * The controller side of a remote-control request, from the RN bridge module's entry, with the
 * other device played over the backend stand-in's WebSocket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlRequestTest {

    /**
     * This code ends up as the sourceCode of every request, as the refused case checks.
     */
    private static final String CONTROLLER = "868000201";
    private static final String DEVICE = "868000202";
    /**
     * The device reports this password when it registers; only the accepted case supplies it to
     * the controller.
     */
    private static final String DEVICE_PASSWORD = "246810";
    /** What the RN pages would have received: the maps of the remote-control events. */
    private static final List<WritableMap> EVENTS = new ArrayList<>();

    private BackendStandIn server;
    private EZRNCommonMoudle module;
    private SecondDevice device;

    private static boolean await(BooleanSupplier done) throws InterruptedException {
        return SecondDevice.await(done, 8000);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.start();
        MMKVUtil.setDeviceCode(CONTROLLER);
        WebSocketManager.getInstance().startConnect();
        // Nothing is started before the controller's socket is registered, because requests go
        // over that socket.
        assertTrue(await(() -> WebSocketManager.getInstance().isRegistered()));
        // EVENTS is static and is filled from proxy calls that may come from other threads, so
        // every read and write locks on it.
        synchronized (EVENTS) {
            EVENTS.clear();
        }
        // One module per process: the first test's context, whose JavaScript side records the events.
        module = EZRNCommonMoudle.getInstance(new ReactApplicationContext(app) {
            @Override
            public synchronized <T> T getJSModule(Class<T> jsInterface) {
                // The proxy implements whatever JS interface is asked for, and each of its methods
                // returns null. Only an emit whose first argument is EVENT_REMOTE_CONTROL has its
                // second argument recorded.
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        (proxy, method, args) -> {
                            if ("emit".equals(method.getName()) && EZRNCommonMoudle.EVENT_REMOTE_CONTROL.equals(args[0])) {
                                synchronized (EVENTS) {
                                    EVENTS.add((WritableMap) args[1]);
                                }
                            }
                            return null;
                        }));
            }
        });
        // The device is created last, and its constructor returns only after the server accepted
        // its registration.
        device = new SecondDevice(server, DEVICE, DEVICE_PASSWORD);
    }

    @After
    public void tearDown() throws Exception {
        // cancel drops the connection at once, without a close handshake.
        device.socket.cancel();
        // An engine session exists only if the test called startUpside.
        if (device.upside != 0) {
            EzDeskApi.getInstance().stopUpside(device.upside);
        }
        WebSocketManager.getInstance().disconnect();
        RemoteControlManager.getInstance().stopConnectSdk();
        server.shutdown();
        // WebSocketManager registers at most once per 800 ms; the next test's socket registers anew.
        Thread.sleep(800);
    }

    /**
     * This overload keeps needJump false.
     */
    private static WritableNativeMap params(String targetCode, String controlType, String password, boolean needAuth) {
        return params(targetCode, controlType, password, needAuth, false);
    }

    private static WritableNativeMap params(String targetCode, String controlType, String password, boolean needAuth, boolean needJump) {
        WritableNativeMap params = new WritableNativeMap();
        params.putString("targetCode", targetCode);
        params.putString("controlType", controlType);
        params.putString("password", password);
        params.putBoolean("needAuth", needAuth);
        params.putBoolean("needJump", needJump);
        return params;
    }

    /** The one remote-control event the RN pages got, waiting for it. */
    private static WritableMap event() throws InterruptedException {
        // This waits up to 8 s for an event, then requires exactly one and removes it. A duplicate
        // event therefore fails the test, and the next call waits for a new event.
        assertTrue("no remote-control event", await(() -> {
            synchronized (EVENTS) {
                return !EVENTS.isEmpty();
            }
        }));
        synchronized (EVENTS) {
            assertEquals(1, EVENTS.size());
            return EVENTS.remove(0);
        }
    }

    @Test
    public void acceptedRequestPairsThroughTheEngine() throws Exception {
        // Control type "1" with needAuth and the device's own password is the path expected to
        // succeed.
        module.startRemoteControl(params(DEVICE, "1", DEVICE_PASSWORD, true));
        JsonObject req = device.next("remote_control_req");
        // The device first makes the room, then joins it on the engine with the same password, and
        // only then accepts with that room as pairId. The engine is already waiting when the
        // controller pairs.
        String roomId = device.genRoom(req);
        device.startUpside(roomId, DEVICE_PASSWORD);
        device.answer(req, "200", "被控已进入", roomId, null);

        WritableMap connected = event();
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_CONNECTED_SUCCESS, connected.getInt("code"));
        assertEquals(DEVICE, connected.getString("targetCode"));
        // The device's pair callback must report EZDESK_OK, showing that the engine paired both
        // sides.
        assertTrue(await(() -> device.pairResults.contains(EzDeskApi.EZDESK_OK)));
        assertTrue(RemoteControlManager.getInstance().isControlling(DEVICE));
        assertEquals(roomId, RemoteControlManager.getInstance().getPairId());
    }

    @Test
    public void answersOfTheDeviceReachTheRnPages() throws Exception {
        // watching, refused by the user
        module.startRemoteControl(params(DEVICE, "2", null, false));
        JsonObject req = device.next("remote_control_req");
        assertEquals(CONTROLLER, req.get("sourceCode").getAsString());
        // customContent arrives as a JSON string inside the message and is parsed here to read
        // controlType and targetCode.
        JsonObject content = JsonParser.parseString(req.get("customContent").getAsString()).getAsJsonObject();
        assertEquals(2, content.get("controlType").getAsInt());
        assertEquals(DEVICE, content.get("targetCode").getAsString());
        device.answer(req, "99", "用户拒绝", null, null);
        WritableMap refused = event();
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_REFUSED, refused.getInt("code"));
        assertEquals(DEVICE, refused.getString("targetCode"));
        // After a refusal the manager must no longer count a control as started.
        assertFalse(RemoteControlManager.getInstance().controlStarted);

        // control: the device is busy, then says the password is wrong
        String[][] answers = {{"40005", "此设备正在远程协助中，请稍候再试"}, {"2", "密码错误"}};
        // These codes follow the answers in order: "40005" gives RN_REMOTE_CONTROL_IS_CONTROLLING
        // and "2" gives RN_REMOTE_CONTROL_PASSWORD_REQUIRED.
        int[] expected = {RnBizCode.RN_REMOTE_CONTROL_IS_CONTROLLING, RnBizCode.RN_REMOTE_CONTROL_PASSWORD_REQUIRED};
        for (int i = 0; i < answers.length; i++) {
            module.startRemoteControl(params(DEVICE, "1", null, false));
            device.answer(device.next("remote_control_req"), answers[i][0], answers[i][1], null, null);
            WritableMap failed = event();
            assertEquals(expected[i], failed.getInt("code"));
            // The device's answer code comes back numerically as errorCode, so "40005" gives
            // 40005.
            assertEquals(Integer.parseInt(answers[i][0]), failed.getInt("errorCode"));
        }
    }

    @Test
    public void deviceOfflineOrUnknownIsAnsweredByTheServer() throws Exception {
        // No device ever registers this code, so the answer must come from the server.
        module.startRemoteControl(params("868000999", "1", null, false));
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_DEVICE_CODE_INVALID, event().getInt("code"));

        // Close code 1000 is a normal close, and the test waits until the server's registry has
        // dropped the device. The offline answer, with errorCode 40002, therefore comes from the
        // server.
        device.socket.close(1000, null);
        assertTrue(await(() -> !server.registeredDevices().contains(DEVICE)));
        module.startRemoteControl(params(DEVICE, "1", null, false));
        WritableMap offline = event();
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_DEVICE_NOT_ONLINE, offline.getInt("code"));
        assertEquals(40002, offline.getInt("errorCode"));
    }

    @Test
    public void wrongPasswordIsRefusedWhenJoiningTheRoom() throws Exception {
        // The password given differs from the one the device reported, while the device still
        // accepts with a fresh room; the controller must report errorCode 90002 as a common error.
        module.startRemoteControl(params(DEVICE, "1", "123456", true));
        JsonObject req = device.next("remote_control_req");
        device.answer(req, "200", "被控已进入", device.genRoom(req), null);
        WritableMap failed = event();
        assertEquals(90002, failed.getInt("errorCode"));
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_ERROR_COMMON, failed.getInt("code"));
    }

    @Test
    public void pairingFailureIsToldToTheDeviceAndTheRnPages() throws Exception {
        // accepted with a room whose upside never started: the engine finds no pair (1)
        module.startRemoteControl(params(DEVICE, "1", null, false, true));
        JsonObject req = device.next("remote_control_req");
        device.answer(req, "200", "被控已进入", device.genRoom(req), "135790");
        WritableMap failed = event();
        assertEquals(EzDeskApi.EZDESK_NO_PAIR_ID, failed.getInt("errorCode"));
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_ERROR_COMMON, failed.getInt("code"));
        // The controller tells the device about the failed pairing in a remote_notice_req, whose
        // customContent carries msgType open_control_resp and body false.
        JsonObject notice = device.next("remote_notice_req");
        JsonObject result = JsonParser.parseString(notice.get("customContent").getAsString()).getAsJsonObject();
        assertEquals("open_control_resp", result.get("msgType").getAsString());
        assertFalse(result.get("body").getAsBoolean());
        assertFalse(RemoteControlManager.getInstance().isControlling(DEVICE));
    }

    @Test
    public void cancelReachesTheDevice() throws Exception {
        module.startRemoteControl(params(DEVICE, "1", null, false));
        JsonObject req = device.next("remote_control_req");
        // controlStarted becomes true once the request has gone out and is false again after the
        // cancel.
        assertTrue(RemoteControlManager.getInstance().controlStarted);
        module.cancelRemoteControl(DEVICE);
        JsonObject cancel = device.next("remote_control_cancel_req");
        assertEquals(CONTROLLER, cancel.get("sourceCode").getAsString());
        assertFalse(RemoteControlManager.getInstance().controlStarted);

        // an acceptance that comes within a second of the cancel is dropped: no pairing, no result
        String roomId = device.genRoom(req);
        device.startUpside(roomId, "135790");
        device.answer(req, "200", "被控已进入", roomId, "135790");
        // The condition is always false, so this simply waits 500 ms while the main looper runs,
        // giving a late pairing or event time to show up.
        SecondDevice.await(() -> false, 500);
        assertTrue(device.pairResults.isEmpty());
        synchronized (EVENTS) {
            assertTrue(EVENTS.isEmpty());
        }
    }

    @Test
    public void managerFailsAtOnceWithoutPasswordOrSocket() throws Exception {
        // needAuth with no password given and none kept for the device: 2, nothing sent
        module.startRemoteControl(params(DEVICE, "1", null, true));
        assertEquals(RnBizCode.RN_REMOTE_CONTROL_PASSWORD_REQUIRED, event().getInt("code"));
        // The device constructor drained its queue up to register_resp, so an empty queue here
        // means no request was sent.
        assertNull(device.received.peek());

        // the signalling socket is closed: 90001
        RemoteControlManager.getInstance().closeWebSocket();
        module.startRemoteControl(params(DEVICE, "1", null, false));
        WritableMap failed = event();
        assertEquals(90001, failed.getInt("errorCode"));
        assertFalse(RemoteControlManager.getInstance().controlStarted);
    }
}
