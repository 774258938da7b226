/*
 * Reaches the SMS login for an unbound terminal the way a user does: a password login on
 * LoginActivity, whose reply starts NoAuthDeviceSmsActivity with the username in EXTRA_USERNAME.
 * That screen sends a code as it opens and masks the number. Its complete button is disabled for a
 * two-digit code and enabled with the server's code. With that code it logs in and finishes. With
 * five other terminals bound, it shows a dialog and stays open, logged out.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ys7.backend.BackendStandIn;
import com.ys7.saas.account.R;
import com.ys7.saas.tools.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** SMS login on a terminal the account has not bound: 60401 opens it; the code logs in, or the terminal limit shows its dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoAuthDeviceSmsActivityTest {

    private static final String PHONE = "13800000003";
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;

    @Before
    public void setUp() throws IOException {
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Builds the SMS screen from the exact intent the login screen started, so the test covers the
     * extras as they were passed.
     */
    private NoAuthDeviceSmsActivity openFromLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_check_box).performClick();
        ((EditText) login.findViewById(R.id.etUsername)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etPassword)).setText(PASSWORD);
        AccountTestSupport.idle();
        login.findViewById(R.id.btnLogin).performClick();
        // A one-element array lets the lambda hand out the intent it read, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Keeps polling until the started screen is NoAuthDeviceSmsActivity, not merely any
        // started screen.
        AccountTestSupport.await(() -> (next[0] = AccountTestSupport.nextStarted(login)) != null
                && NoAuthDeviceSmsActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertNotNull(next[0]);
        assertEquals(NoAuthDeviceSmsActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(PHONE, next[0].getStringExtra("EXTRA_USERNAME"));
        // Clears the login toasts, so the awaits below see only the SMS screen's own toast.
        ShadowToast.reset();
        return Robolectric.buildActivity(NoAuthDeviceSmsActivity.class, next[0]).setup().get();
    }

    @Test
    public void newTerminalLogsInWithTheSmsCode() throws Exception {
        AccountTestSupport.registerElsewhere(server, PHONE, PASSWORD);
        NoAuthDeviceSmsActivity activity = openFromLogin();
        // 13800000003 masked to its first three and last four digits.
        assertEquals("138****0003", ((TextView) activity.findViewById(R.id.tet_account)).getText().toString());
        // The code is sent as the screen opens.
        AccountTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.ez_saas_account_set_password_send) + "138****0003",
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tvGetCode).isEnabled());

        EditText code = activity.findViewById(R.id.etCode);
        code.setText("12");
        assertFalse(activity.findViewById(R.id.btnComeplete).isEnabled());
        code.setText(server.lastSmsCode(PHONE));
        assertTrue(activity.findViewById(R.id.btnComeplete).isEnabled());
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnComeplete).performClick();
        AccountTestSupport.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(MMKVUtil.isAlreadyLogin());
        assertEquals(PHONE, MMKVUtil.getGlobalAccount());
    }

    @Test
    public void terminalLimitShowsTheDeviceLimitDialog() throws Exception {
        AccountTestSupport.registerElsewhere(server, PHONE, PASSWORD);
        // Binds five other terminals to the account before the SMS login, which brings up the
        // limit dialog instead of a login.
        AccountTestSupport.bindOtherTerminals(server, PHONE, PASSWORD, 5);
        NoAuthDeviceSmsActivity activity = openFromLogin();
        // Waits for the send toast, so the server has issued the code that is read next.
        AccountTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) activity.findViewById(R.id.etCode)).setText(server.lastSmsCode(PHONE));
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnComeplete).performClick();
        AccountTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The screen stays open, and nothing is stored as logged in, while the limit dialog shows.
        assertFalse(activity.isFinishing());
        assertFalse(MMKVUtil.isAlreadyLogin());
    }
}
