/*
 * Runs settings-area screens and helpers with a plain Application against BackendStandIn. Tests
 * that need an account log in through registerAndLogin, which records the phone as the MMKV global
 * account. tearDown then removes that account's sensitive lists and strategy, since MMKV persists
 * between tests. The sensitive-app tests merge a local list with the server's list, install fake
 * packages so the screens can show them, and drive clicks, dialogs and RecyclerView layout on the
 * main looper. Other tests cover pinned and legacy shortcuts, ShortCutActivity's routing by stored
 * app data, and gray configs driving DevOps log uploads.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.event.HomeAppRefreshEvent;
import com.ys7.saas.common.core.gray.GrayConfigType;
import com.ys7.saas.common.core.gray.LocalGrayConfigVariable;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.core.util.SensitiveAppManager;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.AppInfo;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.workbench.AppCategoryDataBean;
import com.ys7.saas.common.http.response.workbench.AppDataBean;
import com.ys7.saas.common.http.response.ys.GrayConfigInfo;
import com.ys7.saas.hybird.util.ShortCutUtil;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.sass.main.R;
import com.ys7.sass.main.gray.GrayConfigRepository;
import com.ys7.sass.main.ui.adapter.MineMenuAdapter;
import com.ys7.sass.main.ui.adapter.SensitiveAppAdapter;
import com.ys7.sass.main.ui.listener.SwipeToDeleteCallback;
import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.DevOpsConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings jobs (settings, sensitive apps, shortcuts, gray config) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsJobsTest {

    /**
     * The account used by registerAndLogin. tearDown keys its MMKV removals by it, as the global
     * account.
     */
    private static final String PHONE = "13800000078";
    private static final String PASSWORD = "Secret123";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String WECHAT = "com.tencent.mm";
    private static final String NOTES = "com.example.notes";

    private BackendStandIn server;
    private Application app;

    /**
     * Polls for up to 5000 ms, idling the main looper before each 10 ms sleep so posted work runs.
     * It returns silently on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() throws IOException {
        // MMKV keeps its state across the tests of this JVM: drop this account's lists and strategy.
        if (MMKVUtil.getGlobalAccount() != null) {
            SensitiveAppManager.clearSensitiveInfosByAccount();
            MMKVUtil.getMmkv().remove("ProtectionStrategyType_" + MMKVUtil.getGlobalAccount());
        }
        // The global account is removed only after the account-keyed removals above, which read
        // it.
        MMKVUtil.getMmkv().remove("mmkv_GlobalAccount");
        MMKVUtil.setAlreadyLogin(false);
        HttpCache.getInstance().clearAll();
        server.shutdown();
    }

    private void registerAndLogin() throws InterruptedException {
        // setGlobalAccount runs before saveLoginInfo, so the account is already set when the login
        // is saved.
        AccountBaseResponse<LoginInfo> login = AccountTestSupport.registerAndLogin(server, PHONE, PASSWORD);
        MMKVUtil.setGlobalAccount(PHONE);
        AccountManager.saveLoginInfo(login);
        // The saved login opens the main tab screen; these tests open their screens themselves.
        shadowOf(app).clearNextStartedActivities();
    }

    /** A user app with a launcher entry, as the package manager lists it. */
    private void install(String pkg, String label) {
        // A package with a label and a launcher activity that answers MAIN/LAUNCHER, so it appears
        // wherever the app lists launchable apps. nonLocalizedLabel is what the lists show as the
        // name.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Builds an AppInfo from a name and a package with a null third argument. Callers set the user
     * and server flags themselves.
     */
    private static AppInfo app(String name, String pkg) {
        AppInfo info = new AppInfo(name, pkg, null);
        return info;
    }

    private static void click(View view) {
        // Running two seconds of the main looper first lets any click gate left shut by an earlier
        // click reopen. The idle after the click runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at 1080x1920 so RecyclerView creates its row views. Only
     * attached rows are read, which covers every row of the short lists used here, in on-screen
     * order.
     */
    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        }
        return names;
    }

    @Test
    public void settingsShowsItsRowsAndTheirPages() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The protocol and policy titles are formatted with the app name as shown, not a fixed
        // string.
        String appName = AppUtil.getAppName(activity);
        assertEquals(activity.getString(R.string.ys_mine_ys_service_protocol_title, appName),
                ((TextView) activity.findViewById(R.id.title_server)).getText().toString());
        assertEquals(activity.getString(R.string.ys_mine_ys_private_policy_title, appName),
                ((TextView) activity.findViewById(R.id.title_private)).getText().toString());
        assertEquals(activity.getString(R.string.ys_mine_ys_history_policy),
                ((TextView) activity.findViewById(R.id.title_history_policy)).getText().toString());

        // The software row opens the software info page through its route. ButterKnife lets one click
        // through per main-loop turn; a click of an earlier test may have left its gate shut.
        Field gate = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        gate.setAccessible(true);
        // enabled is a static field, so it is set with a null target.
        gate.setBoolean(null, true);
        shadowOf(app).clearNextStartedActivities();
        click(activity.findViewById(R.id.llEquipment));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SoftwareInfoActivity.class.getName(), next.getComponent().getClassName());

        // The menu adapter's entry opens its own scheme inside this app.
        MineMenuAdapter menu = new MineMenuAdapter();
        // The menu adapter is expected to hold a single entry.
        assertEquals(1, menu.getItemCount());
        FrameLayout parent = new FrameLayout(activity);
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter raw = menu;
        RecyclerView.ViewHolder holder = raw.createViewHolder(parent, 0);
        raw.bindViewHolder(holder, 0);
        assertEquals("卡密激活", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        holder.itemView.findViewById(R.id.ll_container).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("ezvizsaas://web?url=/h5/card", opened.getDataString());
        // The package is set to this app, so the scheme resolves inside the app rather than in
        // another handler.
        assertEquals(app.getPackageName(), opened.getPackage());
    }

    @Test
    public void theServerListIsMergedWithTheLocalList() throws InterruptedException {
        registerAndLogin();
        // Local: one app the user added, one the server once sent, and WeChat deleted by the user.
        AppInfo notes = app("Notes", NOTES);
        notes.setAddByUser(true);
        AppInfo old = app("Old", "com.old.server");
        old.setFromServer(true);
        AppInfo wechat = app("微信", WECHAT);
        SensitiveAppManager.addSensitiveApps(new ArrayList<>(Arrays.asList(notes, old, wechat)));
        // Removing after adding is meant to record the app as deleted by the user, rather than
        // leave it simply absent from the list.
        SensitiveAppManager.removeSensitiveApp(wechat);

        // done[0] marks success and done[1] failure. await stops on either, and the assert then
        // shows which one happened.
        final boolean[] done = new boolean[2];
        SensitiveAppsActivity.requestSensitiveAppList(new SensitiveAppsActivity.GetSensitiveAppListCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                done[1] = true;
            }
        });
        await(() -> done[0] || done[1]);
        assertTrue(done[0]);
        List<String> merged = SensitiveAppManager.getSensitiveAppPackageNames();
        // Sorted because the merge's stored order is not what is checked.
        Collections.sort(merged);
        // Alipay (force 1) is new; WeChat (force 0) stays deleted; the server's old app is gone; the user's stays.
        assertEquals(Arrays.asList(ALIPAY, NOTES), merged);

        // The screen shows the merged list of installed apps, forced ones first.
        install(ALIPAY, "支付宝");
        install(NOTES, "Notes");
        SensitiveAppsActivity activity = Robolectric.buildActivity(SensitiveAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSensitiveApps);
        // The list loads asynchronously, so the adapter count is awaited before rows are read.
        await(() -> list.getAdapter().getItemCount() == 2);
        // ALIPAY's label "支付宝" must come before Notes, although Notes was stored locally first.
        assertEquals(Arrays.asList("支付宝", "Notes"), names(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void anAppIsAddedAndSwipedAway() throws InterruptedException {
        registerAndLogin();
        install(NOTES, "Notes");
        // Only NOTES is installed as a user app, so it is the single candidate.
        AddSensitiveAppsActivity add = Robolectric.buildActivity(AddSensitiveAppsActivity.class).setup().get();
        RecyclerView candidates = add.findViewById(R.id.recyclerView);
        await(() -> candidates.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Notes"), names(candidates));
        click(candidates.getChildAt(0));
        // The add button's text counts the selection, one after this click.
        assertEquals("添加(1)", ((TextView) add.findViewById(R.id.btnAdd)).getText().toString());
        click(add.findViewById(R.id.btnAdd));
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<AppInfo> stored = SensitiveAppManager.getSensitiveApps();
        assertEquals(1, stored.size());
        assertEquals(NOTES, stored.get(0).getAppPackageName());
        // An app added on this screen is flagged as added by the user.
        assertTrue(stored.get(0).isAddByUser());

        install(ALIPAY, "支付宝");
        // On the list, the row's delete button asks first, then removes the app and records it as deleted.
        SensitiveAppsActivity activity = Robolectric.buildActivity(SensitiveAppsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSensitiveApps);
        await(() -> list.getAdapter().getItemCount() == 2);
        List<String> shown = names(list);
        // With two rows, 1 - row is the other one. For example, Notes at row 1 leaves row 0 for
        // the forced ALIPAY.
        int row = shown.indexOf("Notes");
        SensitiveAppAdapter adapter = (SensitiveAppAdapter) list.getAdapter();
        // The callback gets a no-op listener because it is used only to query movement flags.
        SwipeToDeleteCallback swipe = new SwipeToDeleteCallback(adapter, position -> { });
        // The forced server app can't be swiped; the user's one can.
        assertEquals(0, swipe.getMovementFlags(list, list.getChildViewHolder(list.getChildAt(1 - row))));
        assertTrue(swipe.getMovementFlags(list, list.getChildViewHolder(list.getChildAt(row))) != 0);

        click(list.getChildAt(row).findViewById(R.id.deleteButton));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming drops the row at once, leaving only ALIPAY.
        assertEquals(1, adapter.getItemCount());
        assertFalse(SensitiveAppManager.getSensitiveAppPackageNames().contains(NOTES));

        // A later merge keeps the deleted app out.
        final boolean[] done = new boolean[1];
        SensitiveAppsActivity.requestSensitiveAppList(new SensitiveAppsActivity.GetSensitiveAppListCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        await(() -> done[0]);
        List<String> merged = SensitiveAppManager.getSensitiveAppPackageNames();
        Collections.sort(merged);
        assertEquals(Arrays.asList(ALIPAY, WECHAT), merged);
    }

    @Test
    public void theProtectionStrategyDialogStoresTheChoice() throws InterruptedException {
        registerAndLogin();
        SensitiveAppsActivity activity = Robolectric.buildActivity(SensitiveAppsActivity.class).setup().get();
        TextView strategy = activity.findViewById(R.id.tv_strategy_type);
        // A fresh account starts on the unlink strategy.
        assertEquals(SensitiveAppManager.SENSITIVE_APP_PROTECTION_STRATEGY_UNLINK, SensitiveAppManager.getProtectionStrategyType());
        assertEquals(activity.getString(R.string.protection_strategy_unlink_tip), strategy.getText().toString());

        click(activity.findViewById(R.id.clPolicy));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog opens with the stored choice, unlink, ticked.
        assertTrue(((android.widget.CheckBox) dialog.findViewById(R.id.cb_strategy_unlink)).isChecked());
        // Tapping the dialog option's area ticks its CheckBox. Nothing is stored until confirm.
        click(dialog.findViewById(R.id.bg_strategy_dialog));
        assertTrue(((android.widget.CheckBox) dialog.findViewById(R.id.cb_strategy_dialog)).isChecked());
        // Confirm closes the dialog, stores the dialog-warning strategy and updates the screen's
        // label.
        click(dialog.findViewById(R.id.tv_confirm));

        assertFalse(dialog.isShowing());
        assertEquals(SensitiveAppManager.SENSITIVE_APP_PROTECTION_STRATEGY_DIALOG_WARNING, SensitiveAppManager.getProtectionStrategyType());
        assertEquals(activity.getString(R.string.protection_strategy_dialog_tip), strategy.getText().toString());
    }

    @Test
    public void aShortcutIsRequestedForAnAppEntry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDataBean entry = new AppDataBean();
        // The id travels in the shortcut's intent as a long APP_DATA_ID extra, so 42 comes back as
        // 42L.
        entry.appId = 42;
        entry.appName = "巡检";
        ShortCutUtil.createPinnedShortcut(activity, entry, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

        // The pin request surfaces as a pinned shortcut on the shortcut manager, checked here by
        // count and intent.
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent target = pinned.get(0).getIntent();
        assertEquals("com.ys7.enterprise.ui.ShortCutActivity", target.getComponent().getClassName());
        assertEquals(42L, target.getLongExtra("APP_DATA_ID", 0));
        // The pinned path also shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The legacy path, called with a null icon, sends a launcher broadcast. The last recorded
        // broadcast is the one it sent.
        ShortCutUtil.createLegacyShortcut(activity, entry, null);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcast.getAction());
        assertEquals("巡检", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    public static class RefreshListener {
        int refreshes;

        @Subscribe
        public void onEvent(HomeAppRefreshEvent event) {
            refreshes++;
        }
    }

    @Test
    public void shortCutActivityRoutesByTheAppId() throws InterruptedException {
        // Logged out: the guide, whatever the id.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(app, ShortCutActivity.class).putExtra("APP_DATA_ID", 7L)).setup();
        // The id is stored in SPUtil even on the logged-out route.
        assertEquals(7L, SPUtil.getLong("APP_DATA_ID", 0));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ys7.sass.main.init.GuideMainActivity", next.getComponent().getClassName());

        registerAndLogin();
        AppCategoryDataBean category = new AppCategoryDataBean();
        AppDataBean entry = new AppDataBean();
        entry.appId = 7;
        entry.appName = "巡检";
        category.appDataList = Collections.singletonList(entry);
        // The stored app data holds one category with one entry of id 7. This is what makes 7 a
        // known id below and 8 an unknown one.
        SPUtil.putString("APP_DATA_BEAN", new Gson().toJson(Collections.singletonList(category)));

        // A known id opens the home.
        ShortCutActivity shortcut = Robolectric.buildActivity(ShortCutActivity.class,
                new Intent(app, ShortCutActivity.class).putExtra("APP_DATA_ID", 7L)).setup().get();
        assertTrue(shortcut.isFinishing());
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // The home is opened with EXTRA_IS_LOGIN set to true.
        assertTrue(next.getBooleanExtra("EXTRA_IS_LOGIN", false));

        // An unknown one opens the home too, as it is not running, and asks it to refresh its apps.
        RefreshListener listener = new RefreshListener();
        EventBus.getDefault().register(listener);
        // The finally unregisters the listener so it does not stay on the default bus for later
        // tests.
        try {
            Robolectric.buildActivity(ShortCutActivity.class,
                    new Intent(app, ShortCutActivity.class).putExtra("APP_DATA_ID", 8L)).setup();
            assertEquals(8L, SPUtil.getLong("APP_DATA_ID", 0));
            assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Exactly one refresh event per unknown-id launch.
            assertEquals(1, listener.refreshes);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void theGrayConfigDecidesWhetherLogsAreUploaded() throws InterruptedException {
        registerAndLogin();
        // DevOps is set up with logging on and debug off before any gray config is queried.
        DevOps.setConfig(new DevOpsConfig.Builder().setDebug(false).setLogEnabled(true).build());
        DevOps.init(app);
        int key = GrayConfigType.LOG_PULL_SWITCH.key;

        // No gray config on the server: a placeholder is stored and nothing is uploaded.
        GrayConfigRepository.queryGrayConfigs();
        // The query is asynchronous. A stored entry, even the placeholder with a null switch
        // status, shows that it finished.
        await(() -> LocalGrayConfigVariable.get().getGrayConfigInfo(key) != null);
        GrayConfigInfo none = LocalGrayConfigVariable.get().getGrayConfigInfo(key);
        assertNull(none.getSwitchStatus());
        // A fixed 300 ms wait gives any upload time to reach the server before it is checked that
        // none arrived.
        Thread.sleep(300);
        assertEquals(0, server.logUploads().size());

        // The log-pull switch on: the logs go up.
        server.setGrayConfig(key, "{\"sandbox\":[]}", null);
        GrayConfigRepository.queryGrayConfigs();
        // The upload happens asynchronously after the second query, so its arrival on the server
        // is awaited.
        await(() -> server.logUploads().size() == 1);
        assertEquals(1, server.logUploads().size());
        assertEquals("{\"sandbox\":[]}", ((GrayConfigInfo) LocalGrayConfigVariable.get().getGrayConfigInfo(key)).getSwitchStatus());
    }
}
