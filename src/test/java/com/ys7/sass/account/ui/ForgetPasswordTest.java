/*
 * Drives the forgotten-password screens under Robolectric against a BackendStandIn server that
 * each test starts fresh and shuts down. The entry screen checks the number on click and passes it
 * to SetNewPasswordActivity in the EXTRA_PHONE_NUMBER extra. That screen refuses a password of one
 * character kind. With a real SMS code from the server, it finishes and starts LoginActivity with
 * the account and the new password. The last test then posts a login check to the server to show
 * that the new password now works.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.account.R;
import com.ys7.saas.common.http.response.app.ForgetPasswordToLoginPageParam;
import com.ys7.saas.tools.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Forgotten password: the entry screen, the new password with its SMS code, and back to login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgetPasswordTest {

    /**
     * Eleven digits, so it passes the format check that the seven-digit "1380000" fails; its last
     * four digits appear in the masked toast.
     */
    private static final String PHONE = "13800000004";
    private static final String PASSWORD = "Secret123";
    private static final String NEW_PASSWORD = "NewSecret456";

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
     * Builds the launch intent that each screen reads its number from; the test of the next screen
     * reads the same extra key back.
     */
    private static Intent forPhone(Class<?> screen, String phone) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen).putExtra("EXTRA_PHONE_NUMBER", phone);
    }

    @Test
    public void entryScreenChecksThePhoneAndOpensSetNewPassword() {
        NewForgetPasswordActivity activity = Robolectric.buildActivity(NewForgetPasswordActivity.class,
                forPhone(NewForgetPasswordActivity.class, "1380000")).setup().get();
        // The button is enabled even for a bad number, so the format check runs on the click and
        // shows as a toast, not as a disabled button.
        assertTrue(activity.findViewById(R.id.btnNextStep).isEnabled());
        activity.findViewById(R.id.btnNextStep).performClick();
        assertEquals(activity.getString(R.string.ez_saas_account_phone_format_error), ShadowToast.getTextOfLatestToast());
        // No screen is started after the refusal.
        assertEquals(null, AccountTestSupport.nextStarted(activity));

        ((EditText) activity.findViewById(R.id.etPhone)).setText(PHONE);
        activity.findViewById(R.id.btnNextStep).performClick();
        Intent next = AccountTestSupport.nextStarted(activity);
        assertNotNull(next);
        assertEquals(SetNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("EXTRA_PHONE_NUMBER"));
    }

    @Test
    public void weakPasswordIsRefused() {
        SetNewPasswordActivity activity = Robolectric.buildActivity(SetNewPasswordActivity.class,
                forPhone(SetNewPasswordActivity.class, PHONE)).setup().get();
        ((EditText) activity.findViewById(R.id.etCode)).setText("123456");
        ((EditText) activity.findViewById(R.id.etPasswordNew1)).setText("abcdefgh");
        assertTrue(activity.findViewById(R.id.btnComplete).isEnabled());
        // Lets the main loop turn before the click, because the click listener takes only one
        // click per turn.
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnComplete).performClick();
        // "abcdefgh" is eight letters of a single kind, so the level check refuses it even though
        // the code field is filled.
        assertEquals(activity.getString(R.string.ez_saas_account_change_password_rank_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newPasswordWithTheSmsCodeGoesBackToLogin() throws Exception {
        // Registers PHONE with PASSWORD on the server, so the reset acts on an existing account.
        AccountTestSupport.registerElsewhere(server, PHONE, PASSWORD);
        SetNewPasswordActivity activity = Robolectric.buildActivity(SetNewPasswordActivity.class,
                forPhone(SetNewPasswordActivity.class, PHONE)).setup().get();
        AccountTestSupport.idle();
        activity.findViewById(R.id.tvGetCode).performClick();
        // The captcha stand-in passes, and the code is sent for RETRIEVE_PASSWORD.
        AccountTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast masks the middle four digits: 13800000004 shows as 138****0004.
        assertEquals("已发送至138****0004", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.lastSmsCode(PHONE));
        // The get-code button is disabled once a code has been sent.
        assertFalse(activity.findViewById(R.id.tvGetCode).isEnabled());

        ((EditText) activity.findViewById(R.id.etCode)).setText(server.lastSmsCode(PHONE));
        ((EditText) activity.findViewById(R.id.etPasswordNew1)).setText(NEW_PASSWORD);
        AccountTestSupport.idle();
        activity.findViewById(R.id.btnComplete).performClick();
        // Polls the main loop until the screen finishes after the server answers the reset.
        AccountTestSupport.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.ys_change_password_succeed), ShadowToast.getTextOfLatestToast());

        // LoginServiceImpl's route: the login screen with account and new password.
        Intent next = AccountTestSupport.nextStarted(activity);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen gets the account and the new password together as one parcelable extra.
        ForgetPasswordToLoginPageParam param = next.getParcelableExtra("EXTRA_FORGET_PASSWORD_TO_LOGIN");
        assertEquals(PHONE, param.getAccount());
        assertEquals(NEW_PASSWORD, param.getPassword());

        // The stand-in now takes the new password.
        JsonObject check = new JsonObject();
        check.addProperty("phone", PHONE);
        // The password goes to the server as its MD5 hash, so a 200 here shows the account now
        // accepts NEW_PASSWORD.
        check.addProperty("password", MD5Util.md5(NEW_PASSWORD));
        assertEquals(200, AccountTestSupport.post(server, "/api/user/account/login/verify/captcha", check));
    }
}
