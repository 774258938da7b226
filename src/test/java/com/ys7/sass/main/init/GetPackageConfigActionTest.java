/*
 * Runs GetPackageConfigAction on its own against a BackendStandIn server, with a stub next link
 * that only records that it ran. The first run fetches the config, stores it under
 * key_package_config and goes on. A second run, with that config already stored, stops at a dialog
 * instead of going on.
 */
package com.ys7.sass.main.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.tencent.mmkv.MMKV;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The welcome chain's package-config step, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetPackageConfigActionTest {

    private BackendStandIn server;
    private boolean nextRan;

    /**
     * Initialises the tool, store and core SDKs the action uses, then points the app at the fresh
     * server.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        YsCoreSDK.getInstance().init(app);
        server = BackendStandIn.start();
        server.pointAppHere();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Resets the flag so each run's result stands on its own, then starts the action on a new
     * blank activity.
     */
    private void runStep() throws InterruptedException {
        nextRan = false;
        GetPackageConfigAction action = new GetPackageConfigAction(Robolectric.buildActivity(Activity.class).setup().get());
        action.setNext(new AbsAction() {
            @Override
            public void execute() {
                nextRan = true;
            }
        });
        action.start();
        Dialog dialog = null;
        // Polls for up to 5000 ms and stops as soon as the next link has run or a dialog has
        // appeared, whichever comes first.
        for (long end = System.currentTimeMillis() + 5000; !nextRan && dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
    }

    @Test
    public void firstConfigIsStoredAndChangedLinksAskAgainBeforeGoingOn() throws InterruptedException {
        runStep();
        assertTrue(nextRan);
        String accepted = SPUtil.getString("key_package_config", "");
        assertNotEquals("", accepted);

        // The second run has the config from the first already stored, and it must show a dialog
        // instead of calling the next link.
        runStep();
        assertFalse(nextRan);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
