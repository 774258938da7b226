/*
 * Tests the password login screen against a fresh BackendStandIn server in each test. A wrong
 * password must leave the user logged out on the same screen, with the server's failure toast. The
 * right password must store the login state, the token and the account, and start MainTabActivity.
 * With the agreement unticked, pressing login shows a consent dialog instead. Both tests reuse one
 * activity through typeAndLogin and await, called in that order for each attempt.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.ys7.backend.BackendStandIn;
import com.ys7.saas.account.R;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** The password login: LoginActivity and LoginPresenter against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginActivityTest {

    private static final String PHONE = "13800000002";
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;

    /**
     * Turns the main loop every 10 ms until done holds or 5000 ms pass; it returns quietly on
     * timeout, so the assertion that follows reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws IOException {
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Types PHONE and the given password and clicks login; the filled fields must already have
     * enabled the button.
     */
    private static void typeAndLogin(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        // ButterKnife's click listener takes one click per main-loop turn.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void wrongPasswordShowsTheFailureAndTheRightOneOpensTheMainTab() throws InterruptedException {
        // Only PHONE with PASSWORD exists on the server, so "Wrong-pass1" fails and PASSWORD
        // succeeds.
        AccountTestSupport.register(server, PHONE, PASSWORD);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box ticked, so the login is sent without the consent dialog.
        activity.findViewById(R.id.iv_check_box).performClick();

        // Clears the last toast, so the await waits for this attempt's toast instead of returning
        // on an older one.
        ShadowToast.reset();
        typeAndLogin(activity, "Wrong-pass1");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(MMKVUtil.isAlreadyLogin());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        typeAndLogin(activity, PASSWORD);
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.account_login_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(MMKVUtil.isAlreadyLogin());
        // A non-empty token shows that the login reply was cached in HttpCache.
        assertFalse(HttpCache.getInstance().getToken().isEmpty());
        assertEquals(PHONE, MMKVUtil.getGlobalAccount());
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementUntickedAsksForConsentFirst() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, PASSWORD);
        // The box is still unticked, so the click stops at the consent dialog.
        assertFalse(activity.findViewById(R.id.iv_check_box).isSelected());
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
