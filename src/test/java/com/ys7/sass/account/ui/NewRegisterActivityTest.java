/*
 * Checks the register screen against a fresh BackendStandIn server in each test. Input is checked
 * on click in a fixed order: phone format, then a code present, then password level. Each failure
 * shows its own toast and keeps the screen open. With valid input, the get-code click makes the
 * server issue a code, and registering with that code finishes the screen with the user logged in
 * as PHONE.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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

/** Register: captcha, SMS code, password level, then register and log in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewRegisterActivityTest {

    private static final String PHONE = "13800000005";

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
     * Overwrites all three fields at once, so each step states the full input it checks.
     */
    private static void type(NewRegisterActivity activity, String phone, String code, String password) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.etCode)).setText(code);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void inputChecks() {
        NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        // Seven digits fail the phone format both at get-code and at register.
        type(activity, "1380000", "", "");
        activity.findViewById(R.id.tvGetCode).performClick();
        assertEquals(activity.getString(R.string.ez_saas_account_phone_format_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.ez_saas_account_phone_format_error), ShadowToast.getTextOfLatestToast());

        // A valid phone and password with an empty code bring up the code prompt.
        type(activity, PHONE, "", "Secret123");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.ez_saas_account_forget_password_auth_code_input_code), ShadowToast.getTextOfLatestToast());

        // "12345678" has eight characters but only digits, a single kind, so the level check
        // refuses it.
        type(activity, PHONE, "123456", "12345678");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.ez_saas_account_change_password_rank_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registersAndLogsIn() throws InterruptedException {
        NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(activity, PHONE, "", "");
        activity.findViewById(R.id.tvGetCode).performClick();
        // Waits for both the code on the server and the disabled button before the assertions read
        // them.
        AccountTestSupport.await(() -> server.lastSmsCode(PHONE) != null && !activity.findViewById(R.id.tvGetCode).isEnabled());
        assertNotNull(server.lastSmsCode(PHONE));
        // The toast is the sent-to string followed by the masked number: 13800000005 becomes
        // 138****0005.
        assertEquals(activity.getString(R.string.ez_saas_account_set_password_send) + "138****0005", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tvGetCode).isEnabled());

        // Registers with the exact code the server issued.
        type(activity, PHONE, server.lastSmsCode(PHONE), "Secret123");
        activity.findViewById(R.id.btnRegister).performClick();
        AccountTestSupport.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(MMKVUtil.isAlreadyLogin());
        assertEquals(PHONE, MMKVUtil.getGlobalAccount());
    }
}
