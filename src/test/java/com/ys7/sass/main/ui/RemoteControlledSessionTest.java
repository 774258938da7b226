/*
 * Drives a controlled session end to end under Robolectric. setUp starts BackendStandIn, logs a
 * user in, enables RemoteControlAccessibilityService in secure settings and opens MainTabActivity,
 * then waits for the device code to register before it builds a Controller. Each test runs
 * acceptedAndPaired: the Controller sends a remote_control_req over its own WebSocket, the test
 * accepts the dialog and answers the screen-capture consent, and the Controller starts an
 * EzDeskApi downside with the pairId from the 200 response. Session state lives in singletons
 * (RemoteControlledManager, FloatWindowManager, WebSocketManager, EventBus), so tearDown ends the
 * session and disconnects before the next test.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblatix.ezdesksdk.EzDeskApi;
import com.oblatix.ezdesksdk.bean.DownsideParam;
import com.ys7.backend.BackendStandIn;
import com.ys7.backend.SecondDevice;
import com.ys7.saas.common.RemoteControlledManager;
import com.ys7.saas.common.RemoteInputMethodService;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.accessibility.RemoteControlAccessibilityService;
import com.ys7.saas.common.core.event.RecordServiceStopBySystemEvent;
import com.ys7.saas.common.core.record.RecordForegroundService;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.widget.FloatWindowManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A session of this device being controlled, in the app as it starts (SophixStubApplication) with a
 * user logged in, on the main tab (the normal flavor's controlled host, no allow switch): a second
 * device (the controller) sends its request through the backend stand-in's WebSocket and, once
 * accepted, pairs a downside of the engine stand-in with the app's upside.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlledSessionTest {

    /**
     * Both codes come from RemoteControlledRequestTest, so the two suites register the same device
     * and controller identities on the server.
     */
    static final String DEVICE = RemoteControlledRequestTest.DEVICE;
    static final String CONTROLLER = RemoteControlledRequestTest.CONTROLLER;

    private BackendStandIn server;
    private Application app;
    private ActivityController<MainTabActivity> screen;
    private MainTabActivity activity;
    private Controller controller;

    /**
     * Delegates to SecondDevice.await with an 8000 ms bound and returns whether the condition
     * held. Callers wrap it in assertTrue, except tearDown, which ignores the result.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        return SecondDevice.await(done, 8000);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendStandIn.start();
        server.pointAppHere();
        // This code is the one the server later lists in registeredDevices and the one every
        // targetCode in this file names.
        MMKVUtil.setDeviceCode(DEVICE);
        HttpCache.getInstance().setUserTokens(AccountTestSupport.registerAndLogin(server, "13800000066", "Secret123"));
        MMKVUtil.setAlreadyLogin(true);
        // Accessibility is marked enabled, with RemoteControlAccessibilityService in the
        // enabled-services list, before the screen is built, so the screen finds both settings
        // already in place when it starts.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, RemoteControlAccessibilityService.class).flattenToString());
        // setup() takes the activity through create, start and resume, so the screen is live when
        // the device registers.
        screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        activity = screen.get();
        // The app's own socket registers asynchronously. The Controller is created only after
        // this, so its requests find the device already registered.
        assertTrue(await(() -> server.registeredDevices().contains(DEVICE)));
        // The Controller constructor blocks until its own register_resp arrives and asserts code
        // 200 on it.
        controller = new Controller();
    }

    @After
    public void tearDown() throws Exception {
        // the controller withdraws what is left: the app closes its dialog, ends the session and its notice
        server.sendToDevice(DEVICE, "{\"serverType\":\"remote_control_cancel_req\",\"targetCode\":\"" + DEVICE + "\"}");
        // The result is not asserted: tests that already ended the session meet the condition at
        // once, and the rest of the cleanup must run either way.
        await(() -> !RemoteControlledManager.getInstance().sessionActive && FloatWindowManager.getInstance().getFloatView() == null
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        // stop() ends the downside only when a handle is still held, then cancels the controller's
        // socket, before the screen is taken down.
        controller.stop();
        screen.pause().stop().destroy();
        // WebSocketManager is a singleton, so its socket would outlive this test unless
        // disconnected here.
        WebSocketManager.getInstance().disconnect();
        server.shutdown();
        // WebSocketManager registers at most once per 800 ms; the next test's socket registers anew.
        Thread.sleep(800);
    }

    /**
     * Default path: the request asks for control without a password, and pairing uses the
     * temporary password from the response.
     */
    private void acceptedAndPaired() throws Exception {
        acceptedAndPaired(null);
    }

    /**
     * The controller asks without a password (or with that one), the user agrees in the dialog that
     * names the controller and grants the screen capture, the device answers 200 and the controller's
     * downside pairs with the device's upside (with the temporary password the answer names, or that one).
     */
    private void acceptedAndPaired(String password) throws Exception {
        // With password "abc" the fragment is "reqCtrNoPW":false,"password":"abc". With null it is
        // "reqCtrNoPW":true, and no password key is sent.
        String ask = password == null ? "\"reqCtrNoPW\":true" : "\"reqCtrNoPW\":false,\"password\":\"" + password + "\"";
        controller.request("{" + ask + ",\"controlType\":1,\"username\":\"tester\",\"targetCode\":\"" + DEVICE + "\"}");
        // The request reaches the app asynchronously through the server and the app's socket, so
        // the dialog is awaited rather than checked at once.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The dialog's message is expected to begin with the username sent in the request, here
        // "tester".
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().startsWith("tester"));
        // The positive button's id comes from the ezdesign library's R, not this module's.
        ShadowDialog.getLatestDialog().findViewById(com.oblatix.ezdesign.R.id.btn_positive).performClick();
        // Accepting starts an activity for result, the screen-capture consent. The test takes that
        // intent and answers it itself.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Started services are cleared here, so the tests' getNextStartedService returns the
        // service started in response to the consent result.
        shadowOf(app).clearStartedServices();
        // The result Intent's action "granted" marks the consent data, so later checks can
        // recognise it.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("granted"));

        // next removes the response from received, so a later next for the same type waits for a
        // new message.
        JsonObject resp = controller.next("remote_control_resp");
        assertEquals("200", resp.get("code").getAsString());
        // customContent arrives as a JSON string inside the JSON message, so it is parsed a second
        // time to read tempPassword.
        JsonObject content = JsonParser.parseString(resp.get("customContent").getAsString()).getAsJsonObject();
        // The password the request carried is reused for pairing. Otherwise the device's temporary
        // password from the response is used, matching the two request forms built above.
        controller.pair(resp.get("pairId").getAsString(), password != null ? password : content.get("tempPassword").getAsString());
        // the notice counts the time being controlled
        assertTrue(await(() -> controller.pairCode == EzDeskApi.EZDESK_OK && FloatWindowManager.getInstance().getFloatView() != null
                && FloatWindowManager.getInstance().getFloatView().findViewById(R.id.tvTimeCounting).getVisibility() == View.VISIBLE));
        // remoteConnected is checked only after the pairing callback and the notice, since it is
        // expected to be set by then.
        assertTrue(RemoteControlledManager.getInstance().remoteConnected);
    }

    @Test
    public void acceptedSessionRecordsTheScreenIntoTheUpsideAndShowsTheNotice() throws Exception {
        acceptedAndPaired();
        // the controller heard that the device waits for the screen-capture consent
        JsonObject notice = JsonParser.parseString(controller.next("remote_notice_req").get("customContent").getAsString()).getAsJsonObject();
        assertEquals("screen_recording_permission_pending", notice.get("msgType").getAsString());

        // This is the first service started since acceptedAndPaired cleared the list, which is the
        // one the consent result started.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordForegroundService.class.getName(), service.getComponent().getClassName());
        assertTrue(RemoteControlledManager.getInstance().isControlled);

        // the recorder's encoded frames (the listener RecordForegroundService hands them to) reach the controller
        RemoteControlledManager.getInstance().onEncodedVideoFrameAvailable(new byte[]{0, 0, 0, 1, 0x65}, 1, 1L);
        // frames counts bytes written by the downside's cb7 callback. A total of 5 means every
        // byte of the frame above reached the controller, whether in one callback or several.
        assertTrue(await(() -> controller.frames.size() == 5));
    }

    @Test
    public void temporaryPasswordRequestPairsWithThatPassword() throws Exception {
        // The same password goes into the request and into pair, so pairing succeeds only if the
        // device accepted that password rather than issuing its own.
        acceptedAndPaired(RemoteControlledRequestTest.temporaryPassword());
    }

    @Test
    public void recordingServiceWithoutAProjectionEndsTheSession() throws Exception {
        acceptedAndPaired();
        // This is the intent the consent result used to start RecordForegroundService. Building
        // the service from it reproduces that start.
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric's system gives no MediaProjection for the consent's result
        ServiceController<RecordForegroundService> recorder =
                Robolectric.buildService(RecordForegroundService.class, service).create().startCommand(0, 1);
        assertEquals("录屏权限失效，请重新授权", ShadowToast.getTextOfLatestToast());
        // The service stops itself after the toast rather than running without a projection.
        assertTrue(shadowOf(recorder.get()).isStoppedBySelf());
        // Destroying the stopped service is expected to end the session, which the controller sees
        // through cb2 setting peerQuit.
        recorder.destroy();
        assertTrue(await(() -> controller.peerQuit && FloatWindowManager.getInstance().getFloatView() == null));
        assertFalse(RemoteControlledManager.getInstance().sessionActive);
    }

    @Test
    public void controllersInputReachesTheAccessibilityServiceAndTheInputMethod() throws Exception {
        // setupService only creates the service. onServiceConnected is protected in
        // AccessibilityService, so it is invoked through reflection.
        RemoteControlAccessibilityService accessibility = Robolectric.setupService(RemoteControlAccessibilityService.class);
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility);
        // With gesture dispatch allowed, the shadow records each dispatchGesture call in
        // getGesturesDispatched.
        shadowOf(accessibility).setCanDispatchGestures(true);
        // the input method bound to a text field of the screen
        RemoteInputMethodService ime = Robolectric.setupService(RemoteInputMethodService.class);
        EditText field = new EditText(activity);
        // mStartedInputConnection is a private field of InputMethodService. Setting it to the
        // EditText's connection makes the service's current input connection write into that
        // field.
        Field started = android.inputmethodservice.InputMethodService.class.getDeclaredField("mStartedInputConnection");
        started.setAccessible(true);
        started.set(ime, field.onCreateInputConnection(new EditorInfo()));

        // Pairing comes after the services are in place, so input from the controller finds both
        // already running.
        acceptedAndPaired();
        EzDeskApi api = EzDeskApi.getInstance();
        // Two mouse events at (540, 960), with the fourth argument 1 and then 0, are expected to
        // produce exactly one dispatched gesture.
        api.ezdeskMouseInput(controller.handle, 540, 960, 1, 0, 0);
        api.ezdeskMouseInput(controller.handle, 540, 960, 0, 0, 0);
        assertTrue(await(() -> shadowOf(accessibility).getGesturesDispatched().size() == 1));
        // Text sent through the downside should end up committed into the EditText through the
        // input connection set above.
        api.ezdeskStringInput(controller.handle, "你好");
        assertTrue(await(() -> "你好".equals(field.getText().toString())));
        // A mouse event with fourth argument 4 is expected to trigger the back global action on
        // the accessibility service.
        api.ezdeskMouseInput(controller.handle, 10, 10, 4, 0, 0);
        assertTrue(await(() -> shadowOf(accessibility).getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK)));
    }

    @Test
    public void controllersCancelEndsTheSessionAndTheNotice() throws Exception {
        acceptedAndPaired();
        // Unlike tearDown, the cancel here comes over the controller's own socket, the path a real
        // controller uses.
        controller.send("{\"serverType\":\"remote_control_cancel_req\",\"targetCode\":\"" + DEVICE + "\"}");
        // peerQuit is set by the downside's cb2 callback, so this proves the device ended the
        // engine session, not only the UI.
        assertTrue(await(() -> controller.peerQuit && FloatWindowManager.getInstance().getFloatView() == null));
        assertFalse(RemoteControlledManager.getInstance().isControlled);
        assertFalse(RemoteControlledManager.getInstance().sessionActive);
    }

    @Test
    public void controllersDisconnectEndsTheSessionAndTheNotice() throws Exception {
        acceptedAndPaired();
        // The downside is stopped from the controller side without any socket message. The handle
        // is zeroed so stop() in tearDown does not stop it a second time.
        EzDeskApi.getInstance().stopDownside(controller.handle);
        controller.handle = 0;
        assertTrue(await(() -> !RemoteControlledManager.getInstance().isControlled
                && FloatWindowManager.getInstance().getFloatView() == null));
        assertFalse(RemoteControlledManager.getInstance().remoteConnected);
        // Ending the session resets the pair id to the empty string, not null.
        assertEquals("", RemoteControlledManager.getInstance().getPairId());
    }

    @Test
    public void sensitiveAppInFrontWarnsOnTheNotice() throws Exception {
        // The package is made sensitive before the session starts, so the event below matches an
        // entry that is already stored.
        SensitiveAppManager.addSensitiveApps(Collections.singletonList(new AppInfo("com.tencent.mm")));
        RemoteControlAccessibilityService accessibility = Robolectric.setupService(RemoteControlAccessibilityService.class);
        acceptedAndPaired();
        AccessibilityEvent front = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        front.setPackageName("com.tencent.mm");
        // The accessibility event is fed to the service directly. The main looper is then idled so
        // that any updates it posts to the notice run before the checks.
        accessibility.onAccessibilityEvent(front);
        shadowOf(Looper.getMainLooper()).idle();
        View notice = FloatWindowManager.getInstance().getFloatView();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.viewNoticeFloatWarning).getVisibility());
        assertEquals("敏感应用防护中，画面已停止传输", ((TextView) notice.findViewById(R.id.tvTip)).getText().toString());
    }

    @Test
    public void recordingStoppedBySystemIsGrantedAgainFromTheNotice() throws Exception {
        acceptedAndPaired();
        // what RecordForegroundService's projection callback posts when the system stops the capture
        EventBus.getDefault().post(new RecordServiceStopBySystemEvent());
        View notice = FloatWindowManager.getInstance().getFloatView();
        assertEquals(View.VISIBLE, notice.findViewById(R.id.viewNoticeFloatWarning).getVisibility());
        TextView tip = notice.findViewById(R.id.tvTip);
        // The tip's text is a Spanned, and its first ClickableSpan is the link that asks for the
        // consent again.
        ClickableSpan grant = ((Spanned) tip.getText()).getSpans(0, tip.getText().length(), ClickableSpan.class)[0];
        grant.onClick(tip);

        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The new consent uses RemoteControlledHost.REQUEST_CODE_RECORD, the code the host reads
        // its result by.
        assertEquals(RemoteControlledHost.REQUEST_CODE_RECORD, consent.requestCode);
        // The list is cleared so the next started service is the one this second consent starts.
        shadowOf(app).clearStartedServices();
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent("again"));
        // The result's data Intent is passed on as the "data" extra of the started service, and
        // its action "again" identifies it.
        assertEquals("again", ((Intent) shadowOf(app).getNextStartedService().getParcelableExtra("data")).getAction());
        // Granting again hides the warning while the session stays connected.
        assertEquals(View.GONE, notice.findViewById(R.id.viewNoticeFloatWarning).getVisibility());
        assertTrue(RemoteControlledManager.getInstance().remoteConnected);
    }

    /** The other device: its WebSocket on the stand-in and, once paired, its downside of the engine. */
    private final class Controller extends WebSocketListener {
        /**
         * onMessage runs on OkHttp's thread while next iterates on the test thread. The list is
         * synchronized, and next also holds its lock for the whole scan.
         */
        final List<JsonObject> received = Collections.synchronizedList(new ArrayList<>());
        final WebSocket socket;
        /**
         * Filled by the downside's cb7 callback with every byte of video the device sends.
         */
        final ByteArrayOutputStream frames = new ByteArrayOutputStream();
        /**
         * Stays -1 until cb1 reports the pairing result. It is volatile because callbacks write it
         * and await reads it from the test thread.
         */
        volatile int pairCode = -1;
        volatile boolean peerQuit;
        /**
         * 0 means no downside is running. stop() relies on this to skip stopDownside.
         */
        long handle;

        Controller() throws InterruptedException {
            // The controller connects to the same WebSocket path the app uses, with this object as
            // the listener for incoming messages.
            socket = new OkHttpClient().newWebSocket(
                    new Request.Builder().url(server.url() + BackendStandIn.WEBSOCKET_PATH).build(), this);
            // The controller registers under CONTROLLER before any request, so the server can
            // route replies to it.
            socket.send("{\"serverType\":\"register_req\",\"clientCode\":\"" + CONTROLLER + "\"}");
            assertEquals("200", next("register_resp").get("code").getAsString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Each text message is parsed and queued whatever its type, and stays queued until
            // next takes it.
            received.add(JsonParser.parseString(text).getAsJsonObject());
        }


        void send(String text) {
            socket.send(text);
        }

        /**
         * The caller's JSON text is stored as a string property, so it travels escaped inside
         * customContent, the form the device's response also uses.
         */
        void request(String customContent) {
            JsonObject req = new JsonObject();
            req.addProperty("serverType", "remote_control_req");
            req.addProperty("targetCode", DEVICE);
            req.addProperty("customContent", customContent);
            socket.send(req.toString());
        }

        /** The first message of that type received and not yet taken. */
        JsonObject next(String serverType) throws InterruptedException {
            // A one-element array lets the lambda hand the matched message back out.
            JsonObject[] found = new JsonObject[1];
            assertTrue(serverType + " not received", await(() -> {
                synchronized (received) {
                    for (JsonObject m : received) {
                        if (serverType.equals(m.get("serverType").getAsString())) {
                            found[0] = m;
                            // The message is removed during the for-each, but the method returns
                            // at once, so the iteration never continues past the removal.
                            received.remove(m);
                            return true;
                        }
                    }
                }
                return false;
            }));
            return found[0];
        }

        /**
         * cb1 stores the pairing code, cb2 flags that the device side quit, and cb7 appends
         * received data to frames. The returned handle is kept for stop().
         */
        void pair(String pairId, String password) {
            DownsideParam param = new DownsideParam();
            param.pairId = pairId;
            param.password = password;
            param.cb1 = (code, monitors, status) -> pairCode = code;
            param.cb2 = () -> peerQuit = true;
            param.cb7 = (data, len, result) -> frames.write(data, 0, len);
            handle = EzDeskApi.getInstance().startDownside(param);
        }

        void stop() {
            // Skipped when a test already stopped the downside and zeroed the handle.
            if (handle != 0) {
                EzDeskApi.getInstance().stopDownside(handle);
            }
            socket.cancel();
        }
    }
}
