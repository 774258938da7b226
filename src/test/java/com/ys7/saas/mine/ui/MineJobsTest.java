/*
 * Drives the mine module's account screens in Robolectric against a BackendStandIn server that
 * AccountTestSupport starts for each test, logged in as PHONE. setUp empties LifecycleList and
 * UserData, then registers and logs in. tearDown removes the stored account from MMKV, clears
 * HttpCache and UserData, and stops the server, because that state outlives a single test in this
 * JVM. Server answers arrive off the main thread, so the helpers click a view, idle the main
 * looper and poll with await until a toast, a dialog or a started intent shows up. Screens that
 * ARouter starts are read from the application's queue of started intents and built by
 * openStarted, which records their controllers so that destroyFinished can destroy the ones that
 * finished.
 */
package com.ys7.saas.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.yalantis.ucrop.UCropActivity;
import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.sass.account.ui.AccountTestSupport.Result;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.application.ActivityLifecycleListener;
import com.ys7.saas.common.core.application.LifecycleList;
import com.ys7.saas.common.core.ui.widget.EZDialog;
import com.ys7.saas.common.http.api.impl.RemoteControlApi;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.request.UploadStartLogRequest;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.mine.R;
import com.ys7.saas.mine.ui.widget.AuthModifyEmailTypeDialog;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.sass.account.ui.LoginActivity;
import com.ys7.sass.account.util.AccountManager;
import com.ys7.sass.account.util.PhoneUtil;
import com.ys7.sass.account.util.UserData;
import com.ys7.sass.main.ui.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The mine screens' jobs against the backend stand-in, logged in as PHONE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineJobsTest {

    /**
     * Registered again in setUp for every test; the screens show it only in the form
     * PhoneUtil.formatPhone gives it, so the assertions compare against that form.
     */
    private static final String PHONE = "13800000003";
    /**
     * The registration password; the password test checks that, once changed, it no longer logs
     * in.
     */
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;
    private Application app;
    /**
     * Controllers built by openSecurityPage and openStarted, in the order they were opened; only
     * destroyFinished reads it, and each test gets its own instance.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Each round idles the main looper, so callbacks posted by network threads run, then sleeps 10
     * ms to let those threads progress, for at most 5000 ms. On timeout it returns without
     * failing, so the assertion that follows reports the failure.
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
        // Started before registerAndLogin, which registers and logs in against this server.
        server = AccountTestSupport.start();
        // The app tracks its screens in LifecycleList through this listener; an earlier test's
        // screens (never destroyed here) must not stay listed.
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        // Removes the first entry again and again until the list reports size 0, so a test starts
        // with no screens listed.
        while (LifecycleList.getSize() > 0) {
            LifecycleList.remove(LifecycleList.getActivity(0));
        }
        // Cleared before logging in, so the await on UserData's phone in the tests sees only
        // member info fetched for this login.
        UserData.clear();
        registerAndLogin();
    }

    @After
    public void tearDown() throws IOException {
        // MMKV and HttpCache keep their state across the tests of this JVM: log out again.
        MMKVUtil.getMmkv().remove("mmkv_GlobalAccount");
        MMKVUtil.setAlreadyLogin(false);
        HttpCache.getInstance().clearAll();
        UserData.clear();
        server.shutdown();
    }

    /** Registers PHONE with this terminal and stores its login, as the login screen would. */
    private void registerAndLogin() throws InterruptedException {
        // The response the server gave for the login of PHONE; the global account is stored before
        // that login info is saved.
        AccountBaseResponse<LoginInfo> login = AccountTestSupport.registerAndLogin(server, PHONE, PASSWORD);
        MMKVUtil.setGlobalAccount(PHONE);
        AccountManager.saveLoginInfo(login);
        // The saved login opens the main tab screen; these tests open their screens themselves.
        shadowOf(app).clearNextStartedActivities();
    }

    private static void click(View view) {
        // ButterKnife's click listener takes one click per main-loop turn.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking between two idles means that a dialog or toast posted by the click has already
        // run when the caller reads ShadowDialog or ShadowToast.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks only at the direct children of button_layout and returns the first Button whose text
     * equals the given text. If none matches it throws AssertionError, so the test fails rather
     * than hitting a null.
     */
    private static Button dialogButton(Dialog dialog, String text) {
        ViewGroup buttons = dialog.findViewById(com.ys7.saas.common.R.id.button_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String dialogMessage(Dialog dialog) {
        // The dialog's text view with id message; the cast and the lookup fail if the dialog has
        // no such view.
        return ((TextView) dialog.findViewById(com.ys7.saas.common.R.id.message)).getText().toString();
    }

    /** Types the code, presses next and waits for the toast the answer gives. */
    private static String submitCode(Activity activity, int codeId, String code) throws InterruptedException {
        ((EditText) activity.findViewById(codeId)).setText(code);
        // The toast is reset before the tap, so the await waits for the answer to this submission
        // and not for an earlier toast.
        ShadowToast.reset();
        click(activity.findViewById(R.id.btnNext));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Taps tvGetCode, waits for the toast and requires that it starts with the code-sent text, and
     * that the tap leaves tvGetCode disabled. Tests then read the code the server recorded for the
     * target with lastSmsCode.
     */
    private static void requestCode(Activity activity) throws InterruptedException {
        ShadowToast.reset();
        click(activity.findViewById(R.id.tvGetCode));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.ez_saas_mine_auth_code_send)));
        assertFalse(activity.findViewById(R.id.tvGetCode).isEnabled());
    }

    @Test
    public void accountSecurityShowsTheMemberInfoAndOffersTheEmailVerification() throws InterruptedException {
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        // The security screen loads the member info asynchronously; the wait ends once UserData
        // holds PHONE as the phone.
        await(() -> PHONE.equals(UserData.getUserInfo().phone));
        TextView phone = activity.findViewById(R.id.tv_phone);
        assertEquals(PhoneUtil.formatPhone(PHONE), phone.getText().toString());
        // The member info also carries the number in its mobile field.
        assertEquals(PHONE, UserData.getUserInfo().mobile);
        assertEquals(activity.getString(R.string.ez_saas_mine_account_security_unbound),
                ((TextView) activity.findViewById(R.id.tv_email)).getText().toString());

        // With an e-mail bound, changing it asks how to verify; the phone choice opens the code screen.
        UserData.getUserInfo().email = "abcdef@mail.com";
        // Because an e-mail is set directly on UserData, the row opens AuthModifyEmailTypeDialog
        // and not the screen for binding a first address.
        click(activity.findViewById(R.id.ll_email));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AuthModifyEmailTypeDialog);
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.tv_auth_phone));
        assertFalse(dialog.isShowing());
        // ARouter passes the interceptors on its own thread before it starts the screen.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AccountAuthCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("EXTRA_PHONE_NUMBER"));
        // Both extras are compared as strings exactly as the tapped choice set them.
        assertEquals("2", next.getStringExtra("EXTRA_ACCOUNT_AUTH_TYPE"));
        assertEquals("1", next.getStringExtra("EXTRA_AUTH_TYPE"));
    }

    @Test
    public void accountAuthCodeTellsWrongAndUsedCodesAndAcceptsTheRightOne() throws InterruptedException {
        // Builds the code screen directly from an intent carrying the same extras the security
        // screen passes, with "1" as the account auth type.
        Intent intent = new Intent(app, AccountAuthCodeActivity.class)
                .putExtra("EXTRA_PHONE_NUMBER", PHONE)
                .putExtra("EXTRA_ACCOUNT_AUTH_TYPE", "1")
                .putExtra("EXTRA_AUTH_TYPE", "1");
        AccountAuthCodeActivity activity = Robolectric.buildActivity(AccountAuthCodeActivity.class, intent).setup().get();
        assertEquals(PhoneUtil.formatPhone(PHONE), ((TextView) activity.findViewById(R.id.tetAccount)).getText().toString());

        requestCode(activity);
        String code = server.lastSmsCode(PHONE);
        // The wrong code must differ from the one sent: if the server sent 000000 it uses 111111,
        // otherwise it uses 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(activity.getString(R.string.ez_saas_mine_auth_code_err), submitCode(activity, R.id.etCode, wrong));

        // The right code passes (no error toast) and is used up: sent again it has expired.
        ((EditText) activity.findViewById(R.id.etCode)).setText(code);
        ShadowToast.reset();
        click(activity.findViewById(R.id.btnNext));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A correct code may still produce some toast; the test only requires that it is neither
        // the wrong-code nor the expired-code message.
        assertFalse(activity.getString(R.string.ez_saas_mine_auth_code_err).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.getString(R.string.ez_saas_mine_auth_code_expire).equals(ShadowToast.getTextOfLatestToast()));
        // Submitting the same correct code again now gets the expired message, so the code was
        // used up by the first submission.
        assertEquals(activity.getString(R.string.ez_saas_mine_auth_code_expire), submitCode(activity, R.id.etCode, code));
    }

    @Test
    public void phoneCodeBindsTheNewPhoneAndClosesTheChange() throws InterruptedException {
        String newPhone = "13900000009";
        // The screen gets only the new number, and the code is sent to that number, not to PHONE.
        Intent intent = new Intent(app, AutnPhoneCodeActivity.class).putExtra("EXTRA_PHONE_NUMBER", newPhone);
        AutnPhoneCodeActivity activity = Robolectric.buildActivity(AutnPhoneCodeActivity.class, intent).setup().get();
        assertEquals(PhoneUtil.formatPhone(newPhone), ((TextView) activity.findViewById(R.id.tvAccount)).getText().toString());

        requestCode(activity);
        String code = server.lastSmsCode(newPhone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(activity.getString(R.string.ez_saas_mine_auth_code_err), submitCode(activity, R.id.et_code, wrong));
        // A wrong code leaves the screen open; only the right code gives the success toast and
        // finishes it.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.ez_saas_mine_modify_phone_success), submitCode(activity, R.id.et_code, code));
        assertTrue(activity.isFinishing());
    }

    /** Opens the security page and waits for its member info. */
    private AccountSecurityActivity openSecurityPage() throws InterruptedException {
        // Cleared first so that the await below waits for this screen's own fetch of the member
        // info and not for the value from setUp.
        UserData.getUserInfo().phone = null;
        ActivityController<AccountSecurityActivity> security = Robolectric.buildActivity(AccountSecurityActivity.class).setup();
        screens.add(security);
        await(() -> UserData.getUserInfo().phone != null);
        return security.get();
    }

    /** Opens the screen that the last tap started (ARouter starts it from its own thread). */
    private <T extends Activity> T openStarted(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens that finished, as Android does (Robolectric leaves them alive). */
    private void destroyFinished() {
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
    }

    /** Types the new address on the change screen and binds it with the code it is sent. */
    private void bindEmail(ModifyEmailActivity modify, String email) throws InterruptedException {
        ((EditText) modify.findViewById(R.id.et_email)).setText(email);
        click(modify.findViewById(R.id.btnNext));
        AuthEmailCodeActivity code = openStarted(AuthEmailCodeActivity.class);
        requestCode(code);
        assertEquals(code.getString(R.string.ez_saas_mine_modify_email_success),
                submitCode(code, R.id.et_code, server.lastSmsCode(email)));
        assertTrue(code.isFinishing());
        assertTrue(modify.isFinishing());
    }

    @Test
    public void emailRowBindsAnEmailAndChangesItThroughTheOldAddressCode() throws InterruptedException {
        AccountSecurityActivity security = openSecurityPage();
        TextView shown = security.findViewById(R.id.tv_email);
        click(security.findViewById(R.id.ll_email));
        ModifyEmailActivity modify = openStarted(ModifyEmailActivity.class);
        ((EditText) modify.findViewById(R.id.et_email)).setText("abc");
        ShadowToast.reset();
        click(modify.findViewById(R.id.btnNext));
        assertEquals(app.getString(R.string.ez_saas_mine_email_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
        bindEmail(modify, "abcdef@mail.com");
        await(() -> "abc****@mail.com".contentEquals(shown.getText()));
        assertEquals("abc****@mail.com", shown.getText().toString());

        // With an e-mail bound, the old address's code comes first.
        destroyFinished();
        click(security.findViewById(R.id.ll_email));
        Dialog choice = ShadowDialog.getLatestDialog();
        // Choosing e-mail verification opens AccountAuthCodeActivity, and the code goes to the old
        // address.
        click(choice.findViewById(R.id.tv_auth_email));
        AccountAuthCodeActivity auth = openStarted(AccountAuthCodeActivity.class);
        assertFalse(choice.isShowing());
        requestCode(auth);
        ((EditText) auth.findViewById(R.id.etCode)).setText(server.lastSmsCode("abcdef@mail.com"));
        click(auth.findViewById(R.id.btnNext));
        bindEmail(openStarted(ModifyEmailActivity.class), "uvwxyz@mail.com");
        // After the new address is bound, the old-address code screen has finished as well.
        assertTrue(auth.isFinishing());
        await(() -> "uvw****@mail.com".contentEquals(shown.getText()));
        assertEquals("uvw****@mail.com", shown.getText().toString());
        // Changing the e-mail leaves the phone row as it was.
        assertEquals(PhoneUtil.formatPhone(PHONE), ((TextView) security.findViewById(R.id.tv_phone)).getText().toString());
        assertFalse(choice.isShowing());
    }

    /** Logs in through the SDK as the login screen does; the error's code, or null when it passed. */
    private static String loginError(String password) throws InterruptedException {
        LoginRequest login = new LoginRequest();
        login.setPhone(PHONE);
        login.setPassword(MD5Util.md5(password));
        Result<AccountBaseResponse<LoginInfo>> result = new Result<>();
        UserApiSdk.login(login, result);
        return result.await().error == null ? null : result.error.getCode();
    }

    /** Fills the password screen and submits it; returns the toast. */
    private static String changePassword(ModifyPasswordActivity activity, String old, String fresh) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(fresh);
        ShadowToast.reset();
        click(activity.findViewById(R.id.btnNext));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordRowChangesThePasswordAndRefusesAWrongOldOneOrAWeakNewOne() throws InterruptedException {
        AccountSecurityActivity security = openSecurityPage();
        // Tracks the current password across rounds: round one changes Secret123 to Changed456,
        // round two changes Changed456 to Changed789.
        String last = PASSWORD;
        for (String fresh : new String[]{"Changed456", "Changed789"}) {
            click(security.findViewById(R.id.ll_modify_password));
            ModifyPasswordActivity activity = openStarted(ModifyPasswordActivity.class);
            // The message is compared as the server's literal text. The new password here differs
            // from fresh, so if the wrong old password were accepted, the later steps of the round
            // would fail.
            assertEquals("原密码错误", changePassword(activity, "Wrong0000", fresh + "x"));
            // The weak 12345678 is refused with the rank message while the old password is right,
            // and the screen stays open.
            assertEquals(app.getString(R.string.ez_saas_account_change_password_rank_fail), changePassword(activity, last, "12345678"));
            assertFalse(activity.isFinishing());
            assertEquals(app.getString(R.string.ys_change_password_succeed), changePassword(activity, last, fresh));
            assertTrue(activity.isFinishing());
            last = fresh;
        }
        // Both earlier passwords now fail with the same code 60108, and only the last one logs in.
        assertEquals("60108", loginError(PASSWORD));
        assertEquals("60108", loginError("Changed456"));
        assertNull(loginError("Changed789"));
    }

    @Test
    public void cancellationRowCancelsTheAccountWithTheSmsCodeAndEndsOnTheLoginScreen() throws InterruptedException {
        AccountSecurityActivity security = openSecurityPage();
        click(security.findViewById(R.id.ll_account_cancellation));
        AccountCancellationActivity cancellation = openStarted(AccountCancellationActivity.class);
        click(cancellation.findViewById(R.id.btnNext));
        // The confirmation dialog appears only after an asynchronous step, so the test waits until
        // the latest dialog is an EZDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof EZDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ez_saas_mine_account_settings_account_cancellation_dialog_send_code,
                PhoneUtil.formatPhone(PHONE)), dialogMessage(dialog));
        // Confirming opens the code screen, which shows the formatted PHONE.
        click(dialogButton(dialog, app.getString(R.string.ez_saas_mine_account_settings_modify_phone_auth_code_sure1)));
        CancellationAuthCodeActivity code = openStarted(CancellationAuthCodeActivity.class);
        assertEquals(PhoneUtil.formatPhone(PHONE), ((TextView) code.findViewById(R.id.tetAccount)).getText().toString());

        requestCode(code);
        String sent = server.lastSmsCode(PHONE);
        // As in the other code tests, the wrong code is whichever of 000000 and 111111 differs
        // from the one sent.
        assertEquals(app.getString(R.string.ez_saas_mine_auth_code_err), submitCode(code, R.id.etCode, sent.equals("000000") ? "111111" : "000000"));
        assertFalse(code.isFinishing());
        ((EditText) code.findViewById(R.id.etCode)).setText(sent);
        click(code.findViewById(R.id.btnNext));
        await(code::isFinishing);
        // A successful cancellation finishes every screen on the path, empties the token and
        // starts LoginActivity. The old password is then refused with 60108.
        assertTrue(security.isFinishing() && cancellation.isFinishing());
        assertTrue(HttpCache.getInstance().getToken() == null || HttpCache.getInstance().getToken().isEmpty());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("60108", loginError(PASSWORD));
    }

    /** The centre colour of the picture an image view shows, to a JPEG's precision; 0 before a bitmap. */
    private static int shownColor(ImageView view) {
        // Returns 0 while the view holds no BitmapDrawable. A masked colour always keeps alpha
        // 0xFF, so it is never 0 and cannot match by accident.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The mask drops the low four bits of each colour channel, so small compression shifts
        // still match: red 0xFFFF0000 becomes 0xFFF00000.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xFFF0F0F0;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarTapPicksCropsUploadsAndShowsTheNewAvatar() throws Exception {
        // Storage permissions are granted up front so the tap reaches the photo picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Selects the tab at index 2, whose layout holds ivUserHead.
        click(((ViewGroup) main.findViewById(com.ys7.sass.main.R.id.tabGroupView)).getChildAt(2));
        ImageView head = main.findViewById(com.ys7.sass.main.R.id.ivUserHead);
        // Each entry is width, height and colour: a red 640x400 picture, then a blue 300x900 one,
        // so the second round must replace the avatar the first round set.
        for (int[] picture : new int[][]{{640, 400, Color.RED}, {300, 900, Color.BLUE}}) {
            File file = new File(app.getCacheDir(), picture[0] + "x" + picture[1] + ".png");
            Bitmap bitmap = Bitmap.createBitmap(picture[0], picture[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(picture[2]);
            try (OutputStream out = new FileOutputStream(file)) {
                // The picture is written as a PNG to the cache directory so it can be returned as
                // a file Uri from the picker.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            click(head);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tvSelectPhoto));
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            // Answering the pick with the file's Uri makes the main screen start the crop screen
            // for a result.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
            // UCropActivity is run with that intent, and its result code and intent are handed
            // back to the main screen, which then uploads the cropped picture.
            shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // The head view shows the new picture only after the upload, so the test waits until
            // its masked centre colour equals the picture's.
            await(() -> shownColor(head) == (picture[2] & 0xFFF0F0F0));
            assertEquals(picture[2] & 0xFFF0F0F0, shownColor(head));
        }
    }

    @Test
    public void cancellationIsRefusedDuringRemoteControl() throws InterruptedException {
        Result<AccountBaseResponse> started = new Result<>();
        // A remote-control start is reported to the server first, and the call must return a
        // value; the cancellation screen then refuses with the is-cancel message.
        RemoteControlApi.uploadStartLog(new UploadStartLogRequest(), started);
        started.await();
        assertNotNull(started.value);

        AccountCancellationActivity activity = Robolectric.buildActivity(AccountCancellationActivity.class).setup().get();
        click(activity.findViewById(R.id.btnNext));
        await(() -> ShadowDialog.getLatestDialog() instanceof EZDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ez_saas_mine_account_settings_account_cancellation_is_cancel), dialogMessage(dialog));
        // The only button is the acknowledge button, which closes the dialog.
        click(dialogButton(dialog, activity.getString(R.string.ys_known)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() throws InterruptedException {
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        // Waits for the member info, as in the other tests on this screen.
        await(() -> PHONE.equals(UserData.getUserInfo().phone));
        click(activity.findViewById(R.id.tvLogout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ez_saas_mine_logout_message), dialogMessage(dialog));
        // Confirming logout finishes the screen and empties the token before LoginActivity is
        // started.
        click(dialogButton(dialog, activity.getString(R.string.ys_confirm)));

        assertTrue(activity.isFinishing());
        assertTrue(HttpCache.getInstance().getToken() == null || HttpCache.getInstance().getToken().isEmpty());
        // ARouter passes the interceptors on its own thread before it starts the screen.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
