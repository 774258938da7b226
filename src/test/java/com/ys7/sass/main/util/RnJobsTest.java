/*
 * Drives the app's React Native integration under Robolectric, from route to page, events,
 * language, orientation, back key, the DevOps bundle screen and the share dialog. setUp snapshots
 * process-wide statics, runs SdkInitAction, takes the RN route service, clears the three static RN
 * fields and preloads a fresh container for this test's Application. Pages are opened through
 * launch(), which records each controller so tearDown can destroy them and then put every snapshot
 * back. recordJs swaps the container host for one whose JavaScript modules are proxies appending
 * each emit call to sentToJs, and sent() searches that list. recordJs must therefore run before
 * the action whose events are checked.
 */
package com.ys7.sass.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.AlexanderZaytsev.RNI18n.RNI18nModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.github.yamill.orientation.OrientationModule;
import com.videogo.ezhybridnativesdk.EZReactContextManager;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.hybird.R;
import com.ys7.saas.hybird.ui.view.ShareChooseDialog;
import com.ys7.saas.iot_program.ezrn.EZReactBizActivity;
import com.ys7.saas.iot_program.ezrn.OblatixRNManager;
import com.ys7.saas.iot_program.ezrn.RnBundleActivity;
import com.ys7.saas.iot_program.ezrn.bridge.EZRNCommonMoudle;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.init.SdkInitAction;
import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.plugin.Plugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The React Native jobs, in the app as it starts (SophixStubApplication) with the container stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RnJobsTest {

    /** What the pages' JavaScript would have received: event name, then its arguments. */
    private final List<Object[]> sentToJs = new ArrayList<>();
    /**
     * Every controller opened through launch(), in start order, so tearDown can close them newest
     * first.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();
    /**
     * The host that preload put into EZReactContextManager.host, read before any recordJs call
     * replaces it; the package test casts it to ReactNativeHost to reach the real React context.
     */
    private Object containerHost;
    /**
     * Snapshots of process-wide state taken in setUp and written back in tearDown, so one test's
     * init or pages do not leak into the next.
     */
    private Activity currentBefore;
    private boolean mainProcessBefore;
    private boolean loginInitializedBefore;
    /** The process-wide RN pieces as they were before this test, put back after it. */
    private final Object[][] before = {
            {EZReactContextManager.class, "host", null},
            {OblatixRNManager.class, "sInstance", null},
            {EZRNCommonMoudle.class, "sInstance", null}};
    /**
     * The Robolectric Application of this test; preload, intents and recordJs's fake container are
     * all built on it.
     */
    private Application app;
    /**
     * The RN route's module service; every test that drives the container through the app's API
     * goes through it.
     */
    private IoTProgramNavigator.IoTProgramModuleService service;

    @Before
    public void setUp() throws Exception {
        // Taken before SdkInitAction runs, so tearDown restores the values from before any init.
        currentBefore = LifecycleList.getCurrentActivity();
        mainProcessBefore = SdkUtil.isMainProcess;
        loginInitializedBefore = SdkUtil.loginInitialized;
        for (Object[] piece : before) {
            // Column 2 of each row receives the field's current value; JUnit builds a new instance
            // per test, so the rows start from null each time.
            piece[2] = field(piece).get(null);
        }
        app = RuntimeEnvironment.getApplication();
        MMKVUtil.setAlreadyLogin(true);
        new SdkInitAction(app).start();
        service = ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn");
        // Fails setUp at once if nothing is registered for the route, rather than with a
        // NullPointerException later.
        assertNotNull(service);
        // The app's setup runs once per JVM, with the first test's Application; this test's
        // Application gets its own RN container through the route's preload.
        for (Object[] piece : before) {
            // With all three fields null, preload below must build new ones for this Application
            // instead of reusing those made for an earlier test's.
            field(piece).set(null, null);
        }
        service.preload(app);
        // Kept here because recordJs writes the same static field; the package test needs the
        // container preload made.
        containerHost = hostField().get(null);
    }

    @After
    public void tearDown() throws Exception {
        // The pages opened here leave, so that no later test finds one of them current.
        for (int i = launched.size() - 1; i >= 0; i--) {
            // Walked from the end so the page opened last, which sits on top, is closed first.
            ActivityController<?> controller = launched.get(i);
            // A test may destroy its page itself, as the back-key test does; such controllers are
            // left alone.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        LifecycleList.setCurrentActivity(currentBefore);
        SdkUtil.isMainProcess = mainProcessBefore;
        SdkUtil.loginInitialized = loginInitializedBefore;
        for (Object[] piece : before) {
            // Row 0 is EZReactContextManager.host, so this also undoes the host recordJs put in
            // place.
            field(piece).set(null, piece[2]);
        }
        // HttpCache is a singleton; the host and tokens set by the route and DevOps tests are
        // cleared here.
        HttpCache.getInstance().setHost(null);
        HttpCache.getInstance().clearAll();
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() runs the page through create, start and resume, so it is live and current when
        // the test continues.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller;
    }

    @Test
    public void routeOpensTheBizPageWithBundleEntryHostTokenAndProps() {
        // Host and token are set before navigating because the page's intent is expected to carry
        // both as extras.
        HttpCache.getInstance().setHost("https://rn.example.test");
        AccountBaseResponse<LoginInfo> login = new AccountBaseResponse<>();
        login.data = new LoginInfo();
        login.data.accessToken = "token-rn";
        HttpCache.getInstance().setUserTokens(login);
        // A plain Activity is opened so there is a current page; the started intent is then read
        // from its shadow.
        Activity current = launch(Activity.class, null).get();

        WritableNativeMap props = new WritableNativeMap();
        props.putString("deviceCode", "D123");
        props.putInt("tab", 2);
        // The props map is expected to come out flattened into top-level extras: deviceCode as a
        // string and tab as the int 2.
        service.navigateToRn("SaaS_IoT_Demo", "Home", props);

        Intent page = shadowOf(current).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(EZReactBizActivity.class.getName(), page.getComponent().getClassName());
        // Launching the recorded intent checks that EZReactBizActivity can actually start with it
        // before its extras are read.
        EZReactBizActivity activity = launch(EZReactBizActivity.class, page).get();
        Intent launch = activity.getIntent();
        assertEquals("SaaS_IoT_Demo", launch.getStringExtra("biz"));
        assertEquals("Home", launch.getStringExtra("entry"));
        assertEquals("D123", launch.getStringExtra("deviceCode"));
        assertEquals(2, launch.getIntExtra("tab", 0));
        assertEquals("https://rn.example.test", launch.getStringExtra("host"));
        assertEquals("token-rn", launch.getStringExtra("accessToken"));
    }

    @Test
    public void saasRnPackageHandsTheAppsModulesToTheContainer() throws Exception {
        // No recordJs here, so this is the real context the preloaded container built.
        ReactContext context = ((ReactNativeHost) containerHost).getReactInstanceManager().getCurrentReactContext();
        assertNotNull(OblatixRNManager.getOblatixRNManager());
        // Same instance, not merely equal: the module the container registered is the object the
        // static accessor hands out.
        assertSame(OblatixRNManager.getOblatixRNManager(), context.getNativeModule(OblatixRNManager.class));
        assertNotNull(context.getNativeModule(EZRNCommonMoudle.class));
    }

    @Test
    public void eventsTheAppSendsReachTheContainer() throws Exception {
        // Installed first so every emit below lands in sentToJs instead of the real container.
        recordJs();
        service.sendBluetoothEventToRn("AA:BB", "0");
        // Each record is emit's argument array: index 0 the event name, index 1 the payload map.
        Object[] bluetooth = sent("bluetoothStatusEvent");
        assertEquals("AA:BB", ((WritableMap) bluetooth[1]).getString("macAddress"));
        assertEquals("0", ((WritableMap) bluetooth[1]).getString("errorCode"));

        service.sendOnDeviceListTabCheckedEventToRn();
        assertNotNull(sent("changeNavigationBarNotice"));

        // A RemoteControl page on the Message entry is opened first; the message-page navigation
        // is then expected to answer with a commonNotice of type 1 instead of starting anything.
        Intent message = new Intent(app, EZReactBizActivity.class)
                .putExtra("biz", "SaaS_IoT_RemoteControl").putExtra("entry", "Message");
        launch(EZReactBizActivity.class, message);
        RemoteMessagePageNavigator.navigateToMessagePage();
        assertEquals(1, ((WritableMap) sent("commonNotice")[1]).getInt("type"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void bizPageTakesTheAppLanguage() throws Exception {
        Intent intent = new Intent(app, EZReactBizActivity.class).putExtra("biz", "b").putExtra("entry", "e");
        EZReactBizActivity activity = launch(EZReactBizActivity.class, intent).get();
        assertEquals("zh", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // customLocale is a private static, so it is read by reflection; "zh" shows the page
        // passed its language on to the i18n module.
        Field locale = RNI18nModule.class.getDeclaredField("customLocale");
        locale.setAccessible(true);
        assertEquals("zh", locale.get(null));
    }

    @Test
    public void bizPageHoldsItsOrientationUnlessAutorotateIsOn() {
        EZReactBizActivity activity = launch(EZReactBizActivity.class, new Intent(app, EZReactBizActivity.class)).get();
        final List<Configuration> broadcast = new ArrayList<>();
        // Collects the configuration each ON_CONFIGURATION_CHANGED local broadcast carries, in
        // arrival order, so get(0) and get(1) match the two turns below.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((Configuration) intent.getParcelableExtra("newConfig"));
            }
        }, new IntentFilter(OrientationModule.ON_CONFIGURATION_CHANGED));
        int current = activity.getResources().getConfiguration().orientation;
        // The opposite of the current orientation, e.g. portrait gives landscape, so each turn is
        // a real change.
        int other = current == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        // Autorotate asked while the system's auto-rotate is off: the page keeps its orientation.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        // Autorotate is requested, but with the system setting 0 the page is expected to broadcast
        // its current orientation, not the turned one.
        activity.setShouldAutorotate(true);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = other;
        activity.onConfigurationChanged(turned);
        // LocalBroadcastManager hands broadcasts over through the main looper, so it must run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(current, broadcast.get(0).orientation);

        // With the system setting at 1 the same request lets the turn through, and the second
        // broadcast carries the other orientation.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        activity.setShouldAutorotate(true);
        Configuration turnedAgain = new Configuration(activity.getResources().getConfiguration());
        turnedAgain.orientation = other;
        activity.onConfigurationChanged(turnedAgain);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(other, broadcast.get(1).orientation);
    }

    @Test
    public void backGoesThroughTheContainerAndClosesThePage() throws Exception {
        recordJs();
        ActivityController<EZReactBizActivity> controller = launch(EZReactBizActivity.class, new Intent(app, EZReactBizActivity.class));
        // Lets the main looper run so the viewShowAnd event from the page appearing has been
        // emitted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sent("viewShowAnd"));
        // The back key is expected to go to JavaScript as hardwareBackPress and also leave the
        // page finishing.
        controller.get().onBackPressed();
        assertNotNull(sent("hardwareBackPress"));
        assertTrue(controller.get().isFinishing());
        // Only pause, so viewDisappearAnd can be checked before the page is destroyed; tearDown
        // then skips this controller.
        controller.pause();
        assertNotNull(sent("viewDisappearAnd"));
        controller.stop().destroy();
    }

    @Test
    public void devOpsPluginShowsTheRnBundleInfo() {
        // The bundle screen is expected to show this host as its service address.
        HttpCache.getInstance().setHost("https://rn.example.test");
        Activity current = launch(Activity.class, null).get();
        Plugin plugin = null;
        // Plugins are matched by display name; if several share it, the last one wins.
        for (Plugin p : DevOps.getConfig().getPlugins()) {
            if ("RN包信息查看".equals(p.name())) {
                plugin = p;
            }
        }
        assertNotNull(plugin);
        // The click receives the Application, yet the started screen is read from the current
        // page's shadow.
        plugin.onClick(app);
        Intent started = shadowOf(current).getNextStartedActivity();
        assertEquals(RnBundleActivity.class.getName(), started.getComponent().getClassName());
        RnBundleActivity screen = launch(RnBundleActivity.class, started).get();
        String info = ((TextView) screen.findViewById(R.id.tv_rn_bundle_info)).getText().toString();
        // The full text is the failure message, so a mismatch shows what the screen did show.
        assertTrue(info, info.contains("RN模块：已加载"));
        assertTrue(info, info.contains("服务地址：https://rn.example.test"));
    }

    @Test
    public void shareDialogOffersThreeChoicesAndCancel() {
        Activity activity = launch(Activity.class, null).get();
        final List<String> chosen = new ArrayList<>();
        ShareChooseDialog.OnSelectTypeListener listener = new ShareChooseDialog.OnSelectTypeListener() {
            @Override
            public void onWechatSelected() {
                chosen.add("wechat");
            }

            @Override
            public void onWechatCircleSelected() {
                chosen.add("circle");
            }

            @Override
            public void onQqSelected() {
                chosen.add("qq");
            }
        };
        // Three share choices and the cancel button; a new dialog is built for each, and every
        // click must dismiss it.
        int[] ids = {R.id.ll_wechat, R.id.ll_wechat_circle, R.id.ll_qq, R.id.tvCancel};
        for (int id : ids) {
            ShareChooseDialog dialog = new ShareChooseDialog(activity, listener);
            dialog.show();
            View choice = dialog.findViewById(id);
            assertNotNull(choice);
            // ButterKnife's click debouncing lets the next click through once the looper has run.
            shadowOf(Looper.getMainLooper()).idle();
            choice.performClick();
            assertFalse(dialog.isShowing());
        }
        List<String> expected = new ArrayList<>();
        expected.add("wechat");
        expected.add("circle");
        expected.add("qq");
        // Cancel calls no listener, so four clicks give three entries in the ids' order.
        assertEquals(expected, chosen);
    }

    private static Field field(Object[] piece) throws NoSuchFieldException {
        // Row column 0 is the owning class, column 1 the static field's name; private fields are
        // opened for get and set.
        Field field = ((Class<?>) piece[0]).getDeclaredField((String) piece[1]);
        field.setAccessible(true);
        return field;
    }

    /**
     * The same field as row 0 of before, looked up on its own for setUp and recordJs.
     */
    private static Field hostField() throws NoSuchFieldException {
        Field host = EZReactContextManager.class.getDeclaredField("host");
        host.setAccessible(true);
        return host;
    }

    /** Puts a container host in place whose JavaScript side writes down every call it gets. */
    private void recordJs() throws Exception {
        // Every JavaScript module asked for is a dynamic proxy; only calls named emit are
        // recorded, with their argument array unchanged, and every call returns null.
        final ReactContext recording = new ReactContext(app) {
            @Override
            public synchronized <T> T getJSModule(Class<T> jsInterface) {
                return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        (proxy, method, args) -> {
                            if ("emit".equals(method.getName())) {
                                sentToJs.add(args);
                            }
                            return null;
                        }));
            }
        };
        // Hands out the recording context, so code that reaches JS through the host's instance
        // manager emits into sentToJs.
        final ReactInstanceManager manager = new ReactInstanceManager(app) {
            @Override
            public ReactContext getCurrentReactContext() {
                return recording;
            }
        };
        // Replaces the static host; tearDown puts the original back through row 0 of before.
        hostField().set(null, new ReactNativeHost(app) {
            @Override
            public synchronized ReactInstanceManager getReactInstanceManager() {
                return manager;
            }
        });
    }

    /**
     * Returns the first recorded call with this event name; if there is none the test fails,
     * naming the event and how many calls were recorded.
     */
    private Object[] sent(String event) {
        for (Object[] call : sentToJs) {
            if (event.equals(call[0])) {
                return call;
            }
        }
        throw new AssertionError(event + " not sent; sent: " + sentToJs.size());
    }
}
