/*
 * Sends remote-control requests from a controller code to this device through BackendStandIn and
 * checks what the controlled screen does and which code each request gets back. setUp turns
 * control on, marks RemoteControlAccessibilityService enabled in secure settings and waits until
 * the device is registered and has reported. tearDown withdraws any open request and waits for the
 * session, float view and dialog to clear before closing the activity, the socket and the server.
 * answer reads the replies in arrival order through the answers counter, and confirmDialog waits
 * for a showing dialog.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ys7.backend.BackendStandIn;
import com.ys7.backend.SecondDevice;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.accessibility.RemoteControlAccessibilityService;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.core.record.RecordForegroundService;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.widget.FloatWindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A controller's request reaching this device through the backend stand-in, in the app as it starts
 * (SophixStubApplication), on the controlled screen with control allowed and the accessibility
 * service on: the password check, the confirm dialog and the screen-capture consent, and the codes
 * the controller gets back; the top notice when another device of the account is controlled; and,
 * in the background, the notifications of a request and of that notice.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlledRequestTest {

    static final String DEVICE = "868000111";
    static final String CONTROLLER = "868000999";

    private BackendStandIn server;
    private Application app;
    private ActivityController<RemoteControlledActivity> controller;
    private RemoteControlledActivity activity;
    /**
     * Number of replies answer has already consumed, which is also the index of the next reply in
     * server.controlResponses().
     */
    private int answers;

    /**
     * Every wait in this class goes through SecondDevice.await with an 8000 ms limit.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        SecondDevice.await(done, 8000);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendStandIn.start();
        server.pointAppHere();
        // Set before the activity is built, so it starts with this code and with control already
        // allowed.
        MMKVUtil.setDeviceCode(DEVICE);
        MMKVUtil.setAllowControl(true);
        // ACCESSIBILITY_ENABLED together with the service's flattened component name in
        // ENABLED_ACCESSIBILITY_SERVICES is how Android's secure settings list an enabled
        // accessibility service.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, RemoteControlAccessibilityService.class).flattenToString());
        controller = Robolectric.buildActivity(RemoteControlledActivity.class).setup();
        activity = controller.get();
        // Each test begins only after the server lists DEVICE as registered and holds its report;
        // if that never happens, the wait ends after 8000 ms and the test's own checks fail.
        await(() -> server.deviceReport(DEVICE) != null && server.registeredDevices().contains(DEVICE));
    }

    @After
    public void tearDown() throws Exception {
        // the controller withdraws what is left: the app closes its dialog, ends the session and its notice
        server.sendToDevice(DEVICE, "{\"serverType\":\"remote_control_cancel_req\",\"targetCode\":\"" + DEVICE + "\"}");
        // If the cleanup does not finish within 8000 ms, the wait gives up and the teardown
        // continues anyway.
        await(() -> !RemoteControlledManager.getInstance().sessionActive && FloatWindowManager.getInstance().getFloatView() == null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        controller.pause().stop().destroy();
        WebSocketManager.getInstance().disconnect();
        server.shutdown();
        // WebSocketManager (a singleton) skips a register within 800 ms of the last one.
        Thread.sleep(800);
    }

    /** The device's next answer, waiting for it. */
    private JsonObject answer() throws InterruptedException {
        // For example, with answers at 1 it waits until there are more than 1 replies, requires
        // exactly 2, returns the reply at index 1 and moves answers to 2; an extra reply fails the
        // equality check.
        int seen = answers;
        await(() -> server.controlResponses().size() > seen);
        assertEquals(seen + 1, server.controlResponses().size());
        return server.controlResponses().get(answers++);
    }

    /** The dialog showing, waiting for it. */
    private Dialog confirmDialog() throws InterruptedException {
        // The dialog must be showing, because ShadowDialog keeps returning the latest dialog even
        // after it has closed.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The temporary password the device shows. (Its safe password can't pass here: the stored copy is
     * encrypted with RemoteControlDeviceInfoLocal.AES_KEY, a placeholder of no AES key length.)
     */
    static String temporaryPassword() {
        // Read at each call, so the request carries the value stored for DEVICE at that moment.
        return MMKVUtil.getDeviceLocalInfo(DEVICE).getTemporaryPassword().getPwd();
    }

    @Test
    public void rightPasswordIsConfirmedThenAsksForTheScreenCaptureAndStartsTheRecordingService() throws Exception {
        // reqCtrNoPW false makes the request carry a password for the device to check, here the
        // right one.
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":false,\"controlType\":1,\"username\":\"tester\",\"targetCode\":\""
                + DEVICE + "\",\"password\":\"" + temporaryPassword() + "\"}");
        // btn_positive is the agree button of the confirm dialog.
        confirmDialog().findViewById(com.oblatix.ezdesign.R.id.btn_positive).performClick();

        ShadowActivity shadow = shadowOf(activity);
        // The screen-capture consent is an activity started for a result from this screen, with
        // REQUEST_CODE_RECORD as its request code.
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertNotNull(consent);
        assertEquals(RemoteControlledHost.REQUEST_CODE_RECORD, consent.requestCode);
        // The session already counts as active after the agreement, before capture is granted.
        assertTrue(RemoteControlledManager.getInstance().sessionActive);

        // Clears the services started so far, so getNextStartedService returns the one the consent
        // result starts.
        shadowOf(app).clearStartedServices();
        // Returns RESULT_OK and an Intent with the action granted, as if the user allowed capture;
        // both must reach RecordForegroundService as resultCode and data.
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent("granted"));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultCode", 0));
        assertEquals("granted", ((Intent) service.getParcelableExtra("data")).getAction());
        // the room is made and the engine's upside registers: the controller is told to come in
        JsonObject accepted = answer();
        assertEquals("200", accepted.get("code").getAsString());
        // The pairId in the 200 reply must equal the one RemoteControlledManager holds for this
        // session.
        assertEquals(RemoteControlledManager.getInstance().getPairId(), accepted.get("pairId").getAsString());
    }

    @Test
    public void rightPasswordWithoutSecondConfirmAsksForTheScreenCaptureAtOnce() throws Exception {
        // Strategy 0 skips the confirm dialog, so the consent is requested as soon as the password
        // checks out.
        MMKVUtil.setRemoteControlledSecondConfirmStrategy(0);
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":false,\"controlType\":1,\"targetCode\":\""
                + DEVICE + "\",\"password\":\"" + temporaryPassword() + "\"}");
        // Peeks so the wait does not consume the started activity; getNextStartedActivityForResult
        // takes it on the next line.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(RemoteControlledHost.REQUEST_CODE_RECORD, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // Restores strategy 1, which the other tests rely on for their confirm dialog, since
        // MMKVUtil keeps the value across tests.
        MMKVUtil.setRemoteControlledSecondConfirmStrategy(1);
    }

    @Test
    public void wrongPasswordIsRefusedWithCode2() throws Exception {
        String reqId = server.sendRemoteControlRequest(CONTROLLER, DEVICE,
                "{\"reqCtrNoPW\":false,\"controlType\":1,\"targetCode\":\"" + DEVICE + "\",\"password\":\"wrong\"}");
        JsonObject resp = answer();
        // Code 2 refuses a wrong password, and the reply echoes the reqId the server returned for
        // the request.
        assertEquals("2", resp.get("code").getAsString());
        assertEquals(reqId, resp.get("reqId").getAsString());
        // no password at all, while no safe password can be read here, is refused too
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":false,\"controlType\":1,\"targetCode\":\"" + DEVICE + "\"}");
        assertEquals("2", answer().get("code").getAsString());
        // No consent activity was started for either refused request.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void withoutAccessibilityOrWhileInASessionTheDeviceRefuses() throws Exception {
        String noPassword = "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}";
        // With an empty service list the accessibility service counts as off, so the device
        // refuses with 40006 before showing any dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, noPassword);
        assertEquals("40006", answer().get("code").getAsString());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, RemoteControlAccessibilityService.class).flattenToString());
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, noPassword);
        confirmDialog();
        // While the first request's dialog is showing, a second controller, 868000998, is refused
        // with 40005; the replies so far are 40006 and then 40005, so the 200 below is the third.
        server.sendRemoteControlRequest("868000998", DEVICE, noPassword);
        assertEquals("40005", answer().get("code").getAsString());
        // the first request goes on: agreed and captured, its controller is let in
        confirmDialog().findViewById(com.oblatix.ezdesign.R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("granted"));
        assertEquals("200", answer().get("code").getAsString());
    }

    /** The notice that another device of the account, 前台电脑, is being controlled. */
    private static String deviceNotice() {
        JsonObject body = new JsonObject();
        body.addProperty("controlledDeviceCode", "868000555");
        body.addProperty("controlledDeviceName", "前台电脑");
        body.addProperty("type", 1);
        JsonObject content = new JsonObject();
        content.addProperty("msgType", "device_controlled_msg");
        content.add("body", body);
        JsonObject notice = new JsonObject();
        notice.addProperty("serverType", "remote_notice_req");
        // customContent carries the inner message as a JSON string, not a nested object, so it is
        // built separately and added through toString.
        notice.addProperty("customContent", content.toString());
        return notice.toString();
    }

    @Test
    public void anotherDeviceBeingControlledShowsTheTopNotice() throws Exception {
        YsCoreSDK.getInstance().setupARouter(app); // as the app does once its privacy prompt is agreed
        server.sendToDevice(DEVICE, deviceNotice());
        // confirmDialog just waits for the latest showing dialog, which here is the top notice.
        Dialog top = confirmDialog();
        assertEquals("前台电脑", ((TextView) top.findViewById(R.id.tvTopPushMsgDeviceName)).getText().toString());
    }

    @Test
    public void inTheBackgroundARequestAndADeviceNoticeAreNotificationsTitledWithTheAppName() throws Exception {
        YsCoreSDK.getInstance().setupARouter(app); // as in the test above
        // Pausing and stopping puts the screen in the background, where the test expects
        // notifications instead of dialogs.
        controller.pause().stop();
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}");
        server.sendToDevice(DEVICE, deviceNotice());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Two notifications are expected, one for the request and one for the notice.
        await(() -> shadowOf(manager).size() == 2);
        assertEquals(2, shadowOf(manager).size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // Brings the screen back to resumed, so that tearDown's pause, stop and destroy run in a
        // valid lifecycle order.
        controller.start().resume();
    }

    @Test
    public void confirmAgreedThenScreenCaptureRefusedAnswers40006() throws Exception {
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}");
        Dialog dialog = confirmDialog();
        dialog.findViewById(com.oblatix.ezdesign.R.id.btn_positive).performClick();
        // Agreeing closes the dialog before the consent is requested.
        assertTrue(!dialog.isShowing());

        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        // RESULT_CANCELED with no data is a refused screen capture; the device answers 40006 and
        // ends the session.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("40006", answer().get("code").getAsString());
        assertTrue(!RemoteControlledManager.getInstance().sessionActive);
    }

    @Test
    public void confirmRefusedAnswers99() throws Exception {
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}");
        // btn_negative refuses the request: 99 comes back and no consent is requested.
        confirmDialog().findViewById(com.oblatix.ezdesign.R.id.btn_negative).performClick();
        assertEquals("99", answer().get("code").getAsString());
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void confirmUnansweredForAMinuteTimesOutWith99() throws Exception {
        server.sendRemoteControlRequest(CONTROLLER, DEVICE, "{\"reqCtrNoPW\":true,\"controlType\":1,\"username\":\"tester\"}");
        Dialog dialog = confirmDialog();
        // idleFor advances the main looper's clock by 61 seconds and runs what falls due, so the
        // one-minute timeout fires without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(!dialog.isShowing());
        assertEquals("99", answer().get("code").getAsString());
    }
}
