/*
 * Runs the logged-in MainTabActivity and SoftwareInfoActivity against a BackendStandIn server with
 * a published app version. Before each test, storedLogin registers and logs in an account, puts
 * its tokens in HttpCache and sets MMKVUtil's login flag before any activity is built, so the
 * screens start logged in. await polls a condition while it runs the main looper, so replies
 * posted back to that looper are handled. The tests check the tab count, the update dialog, the
 * nick name shared through MMKVUtil and the user service, and the upgrade marker.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblatix.ezdesign.modal.EDAlert;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.AccountNavigator;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.R;
import com.ys7.sass.main.ui.widget.TabGroupView;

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
import java.util.function.BooleanSupplier;

/** The logged-in home and the version check against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainTabActivityTest {

    /**
     * PHONE ends in 0077, and the nick name the tests expect carries those same four digits.
     */
    private static final String PHONE = "13800000077";
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;

    /**
     * Polls for up to 5000 ms, idling the main looper and sleeping 10 ms between checks, so about
     * 500 rounds at most. On timeout it returns quietly, and the assertion after it reports the
     * failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.start();
        storedLogin();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** Registers and logs in through the SDK, then stores the login as the login screen does. */
    private void storedLogin() throws InterruptedException {
        // The tokens are stored before the login flag, the way the login screen stores them, and
        // both are in place before any activity in a test is built.
        HttpCache.getInstance().setUserTokens(AccountTestSupport.registerAndLogin(server, PHONE, PASSWORD));
        MMKVUtil.setAlreadyLogin(true);
    }

    @Test
    public void homeShowsItsTabsAndOffersTheNewVersion() throws InterruptedException {
        // 99.0.0 is meant to be newer than the app under test, so the home screen should offer it
        // as an update.
        server.publishVersion("910", "99.0.0", "修复若干问题", server.url() + "/pkg/app.apk", false);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        TabGroupView tabs = activity.findViewById(R.id.tabGroupView);
        assertEquals(3, tabs.getChildCount());
        // The dialog appears only after the version reply has been handled on the main looper, so
        // the test waits for it instead of reading it right after setup.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView version = dialog.findViewById(R.id.tvVersion);
        // The shown version adds a V in front of the published 99.0.0.
        assertEquals("版本号：V99.0.0", version.getText().toString());
    }

    /** The nick name from the mine tab, and a change of it, is the one remote control names the user by. */
    @Test
    public void mineTabKeepsTheNickNameForRemoteControl() throws InterruptedException {
        assertEquals("", MMKVUtil.getGlobalUserName()); // read before a name is known, as a control page may
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Switches to the mine tab, whose user data the following waits depend on.
        activity.tabGroupView.select(activity.mineFragment, true);
        // The expected default name 用户0077 ends with the last four digits of PHONE.
        await(() -> "用户0077".equals(MMKVUtil.getGlobalUserName()));
        assertEquals("用户0077", ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString());
        // The same name must also come back through the user service that ARouter provides at
        // /UserService/GetUser.
        AccountNavigator.UserService users = ARouterServiceProvider.provide(AccountNavigator.UserService.class, "/UserService/GetUser");
        assertEquals("用户0077", users.getUser().getNickName());

        // iv_edit opens an EDAlert, whose edit text and positive button are set and clicked
        // directly to submit the new name.
        activity.findViewById(R.id.iv_edit).performClick();
        EDAlert rename = (EDAlert) ShadowDialog.getLatestDialog();
        rename.mEditText.setText("小明");
        rename.mPositiveButton.performClick();
        // The new name is awaited in MMKVUtil and then must also show through the user service
        // obtained earlier.
        await(() -> "小明".equals(MMKVUtil.getGlobalUserName()));
        assertEquals("小明", users.getUser().getNickName());
    }

    @Test
    public void versionScreenMarksOnlyANewerVersion() throws InterruptedException {
        // 0.0.1 is older than the app, so the upgrade marker on this screen must stay INVISIBLE.
        server.publishVersion("910", "0.0.1", "旧版本", server.url() + "/pkg/old.apk", false);
        SoftwareInfoActivity older = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
        View marker = older.findViewById(R.id.viewUpgradeEnable);
        await(() -> marker.getVisibility() == View.INVISIBLE && server != null);
        // One more idle of the main looper runs any work still queued there before the marker is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, marker.getVisibility());

        // A second screen is built after 99.0.0 is published, so it reads the newer version rather
        // than reusing the first screen's result.
        server.publishVersion("910", "99.0.0", "新版本", server.url() + "/pkg/new.apk", false);
        SoftwareInfoActivity newer = Robolectric.buildActivity(SoftwareInfoActivity.class).setup().get();
        View newMarker = newer.findViewById(R.id.viewUpgradeEnable);
        await(() -> newMarker.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, newMarker.getVisibility());
    }
}
