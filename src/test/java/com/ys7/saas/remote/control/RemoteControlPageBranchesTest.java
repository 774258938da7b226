/*
 * Opens RemoteControlPageActivity with control_type "1" and no session behind it, and checks its
 * timers by moving the main looper's clock with idleFor. With no first frame, the timeout toast
 * appears between 8 and 10 seconds and the page finishes within one more second. Cancelling while
 * it connects finishes the page between 200 and 400 ms later with no toast, even after two taps.
 * Each test gets a fresh BackendStandIn server from AccountTestSupport, shut down afterwards.
 */
package com.ys7.saas.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.control.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

/** The control page's own rules, without a session behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlPageBranchesTest {

    private BackendStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Every test opens the page the same way, from an intent with only the control_type extra.
     */
    private static RemoteControlPageActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlPageActivity.class)
                .putExtra("control_type", "1");
        return Robolectric.buildActivity(RemoteControlPageActivity.class, intent).setup().get();
    }

    @Test
    public void withoutAFirstFrameThePageLeavesAfterTenSeconds() {
        RemoteControlPageActivity page = open();
        // Eight seconds in, no toast has appeared; two more seconds bring the timeout toast, and
        // one further second finishes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(page.getString(R.string.remote_control_play_timeout), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellingWhileConnectingLeavesThePage() {
        RemoteControlPageActivity page = open();
        page.findViewById(R.id.tv_loading_disconnect).performClick();
        // A second exit request in the meantime does not stack another one.
        page.findViewById(R.id.tv_loading_disconnect).performClick();
        // The page is still open after 200 ms and finished after 400 ms; the second tap neither
        // finishes it sooner nor adds a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(page.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
