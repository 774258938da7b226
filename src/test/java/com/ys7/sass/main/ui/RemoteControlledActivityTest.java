/*
 * Runs RemoteControlledActivity against a BackendStandIn server's WebSocket and follows the
 * control switch through one session. setUp gives the device a fixed code and starts with control
 * off. tearDown disconnects the WebSocketManager singleton, clears
 * RemoteControlledManager.registered and turns control off again, because these managers and
 * MMKVUtil keep their state between tests in the JVM. Switching on registers the device, which the
 * server then lists and receives a report from; switching off leaves the device connected while a
 * request is answered with a refusal.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tencent.mmkv.MMKV;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The controlled device's screen against the backend stand-in's WebSocket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlledActivityTest {

    private static final String DEVICE_CODE = "868000111";

    private BackendStandIn server;
    private Application app;

    /**
     * Polls like the other tests' helpers, but for up to 8000 ms, which gives the WebSocket time
     * to connect and register; a timeout returns quietly.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        YsCoreSDK.getInstance().init(app);
        server = BackendStandIn.start();
        server.pointAppHere();
        // Both values are set before the activity is built, so the screen shows DEVICE_CODE and
        // opens with the switch off.
        MMKVUtil.setDeviceCode(DEVICE_CODE);
        MMKVUtil.setAllowControl(false);
    }

    @After
    public void tearDown() throws IOException {
        WebSocketManager.getInstance().disconnect();
        RemoteControlledManager.getInstance().registered = false;
        MMKVUtil.setAllowControl(false);
        server.shutdown();
    }

    @Test
    public void switchOnRegistersTheDeviceAndShowsItOnline() throws Exception {
        ActivityController<RemoteControlledActivity> controller =
                Robolectric.buildActivity(RemoteControlledActivity.class).setup();
        RemoteControlledActivity activity = controller.get();

        assertEquals(DEVICE_CODE, activity.mDeviceCode.getText().toString());
        assertFalse(activity.mRemoteControlSwitch.isChecked());
        assertEquals(app.getString(R.string.remote_controlled_ws_not_allowed),
                activity.tvWsConnectState.getText().toString());

        // setChecked calls the switch's listener synchronously, so the flags can be asserted right
        // away, before the connection itself is up.
        activity.mRemoteControlSwitch.setChecked(true);
        assertTrue(MMKVUtil.isAllowControl());
        assertTrue(RemoteControlledManager.getInstance().registered);

        String online = app.getString(R.string.remote_controlled_ws_online);
        // Going online needs the WebSocket to connect and register off the test thread, hence the
        // wait.
        await(() -> online.equals(activity.tvWsConnectState.getText().toString()));
        assertEquals(online, activity.tvWsConnectState.getText().toString());
        assertTrue(WebSocketManager.getInstance().isRegistered());
        assertTrue(server.registeredDevices().contains(DEVICE_CODE));
        // The device report can reach the server after the online state shows, so it is awaited
        // separately.
        await(() -> server.deviceReport(DEVICE_CODE) != null);
        assertNotNull(server.deviceReport(DEVICE_CODE));

        // With the switch off the device stays online but refuses a request with 1001.
        activity.mRemoteControlSwitch.setChecked(false);
        assertFalse(RemoteControlledManager.getInstance().registered);
        assertEquals(app.getString(R.string.remote_controlled_ws_not_allowed),
                activity.tvWsConnectState.getText().toString());
        // The server returns the reqId it gave the request, and the device's reply must carry the
        // same one.
        String reqId = server.sendRemoteControlRequest("868000999", DEVICE_CODE,
                "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}");
        assertNotNull(reqId);
        // The refusal arrives asynchronously over the socket, so the test waits for the first
        // reply before reading it.
        await(() -> !server.controlResponses().isEmpty());
        JsonObject resp = server.controlResponses().get(0);
        assertEquals("1001", resp.get("code").getAsString());
        assertEquals(reqId, resp.get("reqId").getAsString());

        // Takes the activity through pause, stop and destroy before tearDown disconnects the
        // socket.
        controller.pause().stop().destroy();
    }
}
