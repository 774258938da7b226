/*
 * Plays a whole remote-control session: this app registers on the WebSocket as CONTROLLER, and the
 * RN bridge's startRemoteControl asks the server for control of DEVICE. SecondDevice takes the
 * request, generates a room, starts the engine's upside in that room and answers. The page is then
 * built from the intent that was started and opens on the first frame. The upside's callbacks
 * append one line each to seen, so a test acts on the page and reads what reached the device, in
 * order, with next. tearDown stops the SDK connection, the upside, the device socket, the
 * WebSocket and the server, in that order.
 */
package com.ys7.saas.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonObject;
import com.oblatix.ezdesksdk.EzDeskApi;
import com.oblatix.ezdesksdk.bean.DisplayQualityType;
import com.oblatix.ezdesksdk.bean.EventType;
import com.oblatix.ezdesksdk.bean.MonitorInfo;
import com.oblatix.ezdesksdk.bean.UpsideParam;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.backend.BackendStandIn;
import com.ys7.backend.SecondDevice;
import com.ys7.saas.common.RemoteControlManager;
import com.ys7.saas.common.WebSocketManager;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.control.R;
import com.ys7.saas.iot_program.ezrn.bridge.EZRNCommonMoudle;
import com.ys7.saas.tools.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;


/**
 * The control page's jobs in a whole session: the RN bridge's entry asks for control of a device
 * over the backend stand-in, the device (played here on the WebSocket and, as the second device,
 * as the engine's upside) accepts, and the page opens on the first frame it sends. What the page
 * does must reach the upside's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlPageJobsTest {

    /**
     * CONTROLLER is the device code of this app, DEVICE the controlled side; PASSWORD goes both in
     * the request and into the upside's parameters.
     */
    private static final String CONTROLLER = "868000301";
    private static final String DEVICE = "868000302";
    private static final String PASSWORD = "135790";

    private BackendStandIn server;
    private SecondDevice device;
    /**
     * The engine handle returned by startUpside; frame sends on it and tearDown stops it.
     */
    private long upside;
    /**
     * Kept so the landscape test can hand the page a configuration change.
     */
    private ActivityController<RemoteControlPageActivity> controller;
    private RemoteControlPageActivity page;
    /** What the device's engine callbacks got, one line each. */
    private final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();

    /**
     * Returns whether the condition became true within 8000 ms, so callers can assert on it.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        return SecondDevice.await(done, 8000);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.start();
        // All MMKV values are set before the WebSocket connects. Auto-lock starts off, which the
        // ending tests rely on.
        MMKVUtil.setDeviceCode(CONTROLLER);
        MMKVUtil.setGlobalAccount("page@test");
        MMKVUtil.setGlobalUserName("Page Tester");
        MMKVUtil.setAutoLockScreenSwitchByAccount(false);
        WebSocketManager.getInstance().startConnect();
        assertTrue(await(() -> WebSocketManager.getInstance().isRegistered()));
        device = new SecondDevice(server, DEVICE, PASSWORD);

        WritableNativeMap params = new WritableNativeMap();
        params.putString("targetCode", DEVICE);
        params.putString("controlType", "1");
        params.putString("password", PASSWORD);
        params.putBoolean("needAuth", true);
        params.putBoolean("needJump", true);
        EZRNCommonMoudle.getInstance(new ReactApplicationContext(app)).startRemoteControl(params);
        // Blocks until the device receives a message of type remote_control_req.
        JsonObject req = device.next("remote_control_req");
        String room = device.genRoom(req);
        upside = startUpside(room);
        device.answer(req, "200", "被控已进入", room, null);

        Intent[] started = new Intent[1];
        // The intent is stored inside the condition, so the one taken off the queue is kept for
        // building the page.
        assertTrue("the page was not opened", await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(RemoteControlPageActivity.class.getName(), started[0].getComponent().getClassName());
        controller = Robolectric.buildActivity(RemoteControlPageActivity.class, started[0]).setup();
        page = controller.get();
        frame();
        View waiting = page.findViewById(R.id.ll_waiting);
        // Each check moves the looper 100 ms; ll_waiting turning GONE means the first frame
        // reached the page.
        assertTrue("the first frame did not open the page", await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return waiting.getVisibility() == View.GONE;
        }));
        // The stream keeps running while the page settles; anything sent during that time is
        // cleared, so tests see only what they cause.
        idle(1200);
        seen.clear();
    }

    @After
    public void tearDown() throws Exception {
        RemoteControlManager.getInstance().stopConnectSdk();
        EzDeskApi.getInstance().stopUpside(upside);
        device.socket.cancel();
        WebSocketManager.getInstance().disconnect();
        server.shutdown();
        Thread.sleep(800);
    }

    /** The second device's engine side, telling what it gets into seen. */
    private long startUpside(String room) {
        // Each callback writes a fixed format: "mouse x y wxh buttons", "key code type", "text
        // value", "event TYPE data" and "peer quit".
        UpsideParam param = device.upsideParam(room, PASSWORD);
        param.cb3 = () -> seen.add("peer quit");
        param.cb7 = (type, data, len) -> seen.add("event " + EventType.getEventType(type) + " " + data);
        param.cb8 = (key, type) -> seen.add("key " + key + " " + type);
        param.cb9 = (x, y, w, h, buttons) -> seen.add("mouse " + x + " " + y + " " + w + "x" + h + " " + buttons);
        param.cb10 = text -> seen.add("text " + text);
        return EzDeskApi.getInstance().startUpside(param);
    }

    /** One chunk of the device's stream; each one is a frame shown. */
    private void frame() {
        // Sends one fixed five-byte chunk stamped with the current uptime; the page counts each
        // chunk as a frame.
        EzDeskApi.inputStream(upside, new byte[]{0, 0, 0, 1, 0x65}, 5, SystemClock.uptimeMillis(), 0);
    }

    /** Runs the page's clock on, the stream going on meanwhile. */
    private void idle(long ms) throws InterruptedException {
        // Steps of at most 500 ms, each sending a frame first so the no-frame timeout does not
        // fire. For example, 1200 ms runs steps of 500, 500 and 200. The 20 ms sleep lets the
        // engine deliver before the looper moves on.
        for (long t = 0; t < ms; t += 500) {
            frame();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, ms - t)));
        }
    }

    /** The next thing the device got, waiting for it. */
    private String next() throws InterruptedException {
        // Returns null if nothing arrives within 8 s, so a missing callback fails the comparison
        // that follows.
        String[] got = new String[1];
        await(() -> (got[0] = seen.poll()) != null);
        return got[0];
    }

    /**
     * The smaller side of the display's real size, which the video spans in portrait.
     */
    private float shortSide() {
        Point size = new Point();
        page.getSystemService(WindowManager.class).getDefaultDisplay().getRealSize(size);
        return Math.min(size.x, size.y);
    }

    /** The page's mapping from a point on the video, in portrait, to the remote frame (1080x1920). */
    private String videoPoint(float x, float y) {
        // x is scaled over the short side to 1080, and y over the portrait video height (short
        // side times 1920/1080) to 1920. With a short side of 540, the point (160, 160) maps to
        // "320 320 1080x1920".
        float shortSide = shortSide();
        return (int) (1080 * (x / shortSide)) + " " + (int) (1920 * (y / (shortSide * 1920 / 1080))) + " 1080x1920";
    }

    /**
     * A single-pointer event at one instant, dispatched synchronously and recycled afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Depth-first search returning the first TextView, buttons included, whose text equals the
     * given text.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the button of that text in the dialog showing last. */
    private static void answerDialog(String text) {
        // The dialog must be showing; the button is found by its text anywhere in its decor view,
        // and the looper is idled after the click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        View button = withText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnTheVideoClicksThereOnTheDevice() throws Exception {
        GestureOverlayView overlay = page.findViewById(R.id.video_gesture_container);
        RectF video = overlay.getVisibleRect();
        float x = video.left + 160;
        float y = video.top + 160;
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        // The tap is sent as a press with button 1 followed by a release with 0, both at the
        // mapped point.
        idle(500);
        assertEquals("mouse " + videoPoint(160, 160) + " 1", next());
        assertEquals("mouse " + videoPoint(160, 160) + " 0", next());
    }

    @Test
    public void longPressThenDragHoldsTheButtonUntilRelease() throws Exception {
        GestureOverlayView overlay = page.findViewById(R.id.video_gesture_container);
        RectF video = overlay.getVisibleRect();
        touch(overlay, MotionEvent.ACTION_DOWN, video.left + 80, video.top + 80);
        // Holding for 600 ms turns the press into a held button 1 that is sent before any move.
        // The move reports the new point still held, and the release sends 0 there.
        idle(600);
        assertEquals("mouse " + videoPoint(80, 80) + " 1", next());
        touch(overlay, MotionEvent.ACTION_MOVE, video.left + 160, video.top + 200);
        assertEquals("mouse " + videoPoint(160, 200) + " 1", next());
        touch(overlay, MotionEvent.ACTION_UP, video.left + 160, video.top + 200);
        assertEquals("mouse " + videoPoint(160, 200) + " 0", next());
    }

    @Test
    public void inLandscapeATapMapsAcrossTheShortSide() throws Exception {
        // The qualifier change alone does not reach the page; configurationChange applies it, and
        // idle lets the layout settle.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(page.getResources().getConfiguration());
        idle(1500);
        GestureOverlayView overlay = page.findViewById(R.id.video_gesture_container);
        RectF video = overlay.getVisibleRect();
        float x = video.centerX();
        float y = video.centerY();
        // The point is mapped before touching, and seen is cleared so events from the rotation are
        // not read.
        PointF at = overlay.mapToVideo(x, y);
        seen.clear();
        touch(overlay, MotionEvent.ACTION_DOWN, x, y);
        touch(overlay, MotionEvent.ACTION_UP, x, y);
        idle(500);
        // Landscape: the video's height spans the screen's short side.
        float shortSide = shortSide();
        assertEquals((int) shortSide, page.findViewById(R.id.video_container).getLayoutParams().height);
        // In landscape, x is scaled over the video width (short side times 1080/1920) and y over
        // the short side, the inverse of portrait.
        String expected = (int) (1080 * (at.x / (shortSide * 1080 / 1920))) + " " + (int) (1920 * (at.y / shortSide)) + " 1080x1920";
        assertEquals("mouse " + expected + " 1", next());
        assertEquals("mouse " + expected + " 0", next());
    }

    @Test
    public void mouseLeftButtonClicksAtTheArrowTip() throws Exception {
        page.findViewById(R.id.fl_mouse).performClick();
        DraggableMouseView mouse = page.findViewById(R.id.draggable_mouse_view);
        assertEquals(View.VISIBLE, mouse.getVisibility());
        idle(100);
        int[] left = new int[2];
        // The child at index 2 is taken as the left button and pressed at its centre.
        View leftButton = mouse.getChildAt(2);
        leftButton.getLocationOnScreen(left);
        float x = left[0] + leftButton.getWidth() / 2f;
        float y = left[1] + leftButton.getHeight() / 2f;
        touch(mouse, MotionEvent.ACTION_DOWN, x, y);
        touch(mouse, MotionEvent.ACTION_UP, x, y);
        RectF video = ((GestureOverlayView) page.findViewById(R.id.video_gesture_container)).getVisibleRect();
        // The click lands at the mouse view's top-left corner relative to the video, mapped as a
        // portrait video point.
        String at = videoPoint(mouse.getX() - video.left, mouse.getY() - video.top);
        assertEquals("mouse " + at + " 1", next());
        assertEquals("mouse " + at + " 0", next());

        // pressed on it and let go off every button: no press is left held on the device
        touch(mouse, MotionEvent.ACTION_DOWN, x, y);
        // Released 5000 px below, off every button; after 600 ms nothing at all has been sent.
        touch(mouse, MotionEvent.ACTION_UP, x, y + 5000);
        idle(600);
        assertNull(seen.poll());
    }

    @Test
    public void typedTextGoesOutInOnePieceAfterAPause() throws Exception {
        EditText input = page.findViewById(R.id.et_input);
        input.setText("a");
        input.append("bc");
        // No text goes out 300 ms after the last change; by 600 ms the two edits arrive as the
        // single text "abc".
        idle(300);
        assertNull(seen.poll());
        idle(300);
        assertEquals("text abc", next());
    }

    @Test
    public void deleteAndEnterOfThePhoneKeyboardAreKeysOnTheDevice() throws Exception {
        EditText input = page.findViewById(R.id.et_input);
        input.setText("x");
        // Clearing the field sends key 42 down and up; Enter sends key 40 down and up, each as two
        // separate lines.
        input.setText("");
        assertEquals("key 42 1", next());
        assertEquals("key 42 0", next());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("key 40 1", next());
        assertEquals("key 40 0", next());
    }

    @Test
    public void moreActionsAskFirstThenReachTheDevice() throws Exception {
        page.findViewById(R.id.fl_more).performClick();
        String user = MMKVUtil.getGlobalUserName();
        page.findViewById(R.id.tv_more_reboot).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().contains(user));
        // Cancelling the reboot sends nothing, so the next line seen comes from the shutdown that
        // follows. Event lines end with a space because their data is empty.
        answerDialog("取消");
        page.findViewById(R.id.tv_more_shutdown).performClick();
        answerDialog("确定");
        assertEquals("event SHUTDOWN ", next());
        page.findViewById(R.id.tv_more_reboot).performClick();
        answerDialog("确定");
        assertEquals("event REBOOT ", next());
        page.findViewById(R.id.tv_more_lock).performClick();
        answerDialog("确定");
        assertEquals("event LOCK_SCREEN ", next());
        // Unlocking asks nothing; with no unlock password kept for the device it opens the settings
        // page to set one instead of typing it.
        Application app = RuntimeEnvironment.getApplication();
        // With no unlock password kept for the device, the unlock tap starts the RN settings page
        // with these extras and sends nothing to the device.
        ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn").preload(app);
        page.findViewById(R.id.tv_more_unlock).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("GuidanceAndSetting", settings.getStringExtra("entry"));
        assertEquals(1, settings.getIntExtra("openPsdModal", 0));
        assertEquals(DEVICE, settings.getStringExtra("deviceCode"));
        assertNull(seen.poll());
    }

    @Test
    public void displayQualityAndModeReachTheDevice() throws Exception {
        RemoteControlManager manager = RemoteControlManager.getInstance();
        // Each setter sends one event, and the manager's current MonitorInfo reflects both values
        // afterwards.
        manager.setDisplayQualityCode(DisplayQualityType.EZDESK_UHD.getCode());
        assertEquals("event QOS_MODE " + DisplayQualityType.EZDESK_UHD.getCode(), next());
        manager.setDisplayMode(1);
        assertEquals("event DISPLAY_MODE 1", next());
        MonitorInfo monitor = manager.getCurrentMonitorInfo();
        assertEquals(1, monitor.getCurrent_mode_index());
        assertEquals(DisplayQualityType.EZDESK_UHD.getCode(), monitor.getCurrent_clarity_index());
    }

    @Test
    public void screenSelectionSwitchesTheDevice() throws Exception {
        TextView switchDesktop = page.findViewById(R.id.tv_switch_desktop);
        // The device has two monitors: the bar offers the switch, which lists both.
        assertEquals(View.VISIBLE, switchDesktop.getVisibility());
        switchDesktop.performClick();
        View layout = page.findViewById(R.id.layout_screen_selection_view);
        assertEquals(View.VISIBLE, layout.getVisibility());
        ScreenSelectionView selection = page.findViewById(R.id.screen_selection_view);
        idle(100);
        RecyclerView list = selection.findViewById(R.id.recyclerView);
        // Both monitors are listed; picking the second hides the selection layout, sends
        // MONITOR_INDEX 1 and relabels the bar.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals("event MONITOR_INDEX 1", next());
        assertEquals("屏幕二", switchDesktop.getText().toString());
        assertEquals(View.VISIBLE, switchDesktop.getVisibility());
    }

    @Test
    public void endingWithoutAutoLockAsksThreeWays() throws Exception {
        page.findViewById(R.id.tv_control_disconnect).performClick();
        // Cancelling the first dialog keeps the page; the back press opens the dialog again.
        answerDialog(page.getString(R.string.remote_control_cancel));
        assertTrue(!page.isFinishing());
        page.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_enable_auto_lock)).setChecked(true);
        answerDialog(page.getString(R.string.remote_control_end_directly));
        idle(400);
        assertEquals("peer quit", next());
        assertTrue(page.isFinishing());
        assertTrue(MMKVUtil.isAutoLockScreenSwitchOn());
    }

    @Test
    public void endingWithAutoLockOnLocksTheDevice() throws Exception {
        // With auto-lock on, confirming sends LOCK_SCREEN before the peer quits.
        MMKVUtil.setAutoLockScreenSwitchByAccount(true);
        page.findViewById(R.id.tv_control_disconnect).performClick();
        assertEquals(page.getString(R.string.remote_control_disconnect_confirm_title_control),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        answerDialog(page.getString(R.string.remote_control_confirm));
        assertEquals("event LOCK_SCREEN ", next());
        idle(400);
        assertEquals("peer quit", next());
        assertTrue(page.isFinishing());
    }

    @Test
    public void fiveSecondsWithoutFramesEndTheSession() throws Exception {
        // Both real time, through the sleep, and looper time, through idleFor, pass five seconds
        // with no frame sent. This gives the abnormal-end toast, then the peer quits and the page
        // finishes.
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page.getString(R.string.remote_control_end_abnormal), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("peer quit", next());
        assertTrue(page.isFinishing());
    }
}
