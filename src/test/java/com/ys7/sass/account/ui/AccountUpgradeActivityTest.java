/*
 * Drives AccountUpgradeActivity through Robolectric against a BackendStandIn started fresh for
 * each test and shut down after it. The main test walks one screen through its checks in order: a
 * malformed phone, a phone the backend already knows, a new phone that gets a code, a wrong code
 * and then the right one, ending logged in. The second test checks only the navigation to the
 * login screen.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ys7.backend.BackendStandIn;
import com.ys7.saas.account.R;
import com.ys7.saas.tools.MMKVUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Account upgrade: a registered phone is told apart, a wrong code shows its hint, the right one registers and logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountUpgradeActivityTest {

    private static final String TAKEN = "13800000006";
    private static final String PHONE = "13800000007";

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
     * Idles the main looper before each click because the ButterKnife listener accepts one click
     * per main-loop turn; without it a second click in a row would be dropped.
     */
    private static void click(AccountUpgradeActivity activity, int id) {
        AccountTestSupport.idle();
        activity.findViewById(id).performClick();
    }

    @Test
    public void upgradeRegistersTheNewPhone() throws Exception {
        // TAKEN is registered over raw HTTP as another client, so the backend knows the phone
        // without any terminal of this device.
        AccountTestSupport.registerElsewhere(server, TAKEN, "Secret123");
        AccountUpgradeActivity activity = Robolectric.buildActivity(AccountUpgradeActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);

        // Seven digits fail the phone format check, and the screen answers with a toast.
        phone.setText("1380000");
        click(activity, R.id.tvGetCode);
        assertEquals(activity.getString(R.string.ez_saas_account_phone_format_error), ShadowToast.getTextOfLatestToast());

        phone.setText(TAKEN);
        click(activity, R.id.tvGetCode);
        // The existing-account panel appears only after the backend answers, hence the wait before
        // asserting.
        AccountTestSupport.await(() -> activity.findViewById(R.id.llAccountExist).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAccountExist).getVisibility());

        phone.setText(PHONE);
        click(activity, R.id.tvGetCode);
        // Waiting for both a stored code and a disabled button makes sure the request has
        // finished; the exist panel is then hidden again as INVISIBLE, not GONE.
        AccountTestSupport.await(() -> server.lastSmsCode(PHONE) != null && !activity.findViewById(R.id.tvGetCode).isEnabled());
        assertNotNull(server.lastSmsCode(PHONE));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llAccountExist).getVisibility());

        ((EditText) activity.findViewById(R.id.etPassword)).setText("Secret123");
        // The typed code is made to differ from the real one: 000000, unless the real code is
        // 000000, then 111111.
        String right = server.lastSmsCode(PHONE);
        ((EditText) activity.findViewById(R.id.etCode)).setText(right.equals("000000") ? "111111" : "000000");
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
        click(activity, R.id.btnRegister);
        AccountTestSupport.await(() -> activity.findViewById(R.id.tvCodeWrong).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvCodeWrong).getVisibility());

        ((EditText) activity.findViewById(R.id.etCode)).setText(right);
        // With the right code the screen registers, logs in and finishes, leaving the new phone as
        // the global account.
        click(activity, R.id.btnRegister);
        AccountTestSupport.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(MMKVUtil.isAlreadyLogin());
        assertEquals(PHONE, MMKVUtil.getGlobalAccount());
    }

    @Test
    public void goToLoginTakesLoginServiceRoute() {
        AccountUpgradeActivity activity = Robolectric.buildActivity(AccountUpgradeActivity.class).setup().get();
        click(activity, R.id.tvGoToLogin);
        assertTrue(activity.isFinishing());
        Intent next = AccountTestSupport.nextStarted(activity);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("EXTRA_FORGET_PASSWORD_TO_LOGIN"));
    }
}
