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
import com.ys7.saas.common.http.callback.SaasCallback;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.user_sdk.http.bean.OpenAuthSmsValidateResponse;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;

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

    static class Result<T> implements SaasCallback<T> {
        T value;
        SaasError error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
        }

        @Override
        public void onError(SaasError error) {
            this.error = error;
        }
    }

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

    /** Registers PHONE with this terminal, as the register screen would. */
    private void register() throws InterruptedException {
        SendSmsJiYanRequest sms = new SendSmsJiYanRequest();
        sms.setBizType("USER_REGISTRATION");
        sms.setPhone(PHONE);
        Result<AccountBaseResponse<OpenAuthSmsValidateResponse>> code = new Result<>();
        UserApiSdk.getJiYanSmsCode(sms, code);
        await(() -> code.value != null || code.error != null);
        assertNotNull(code.value);
        LoginRequest request = new LoginRequest();
        request.setPhone(PHONE);
        request.setPassword(MD5Util.md5(PASSWORD));
        request.setCaptcha(server.lastSmsCode(PHONE));
        Result<Integer> registered = new Result<>();
        UserApiSdk.register(request, registered);
        await(() -> registered.value != null || registered.error != null);
        assertEquals(Integer.valueOf(1), registered.value);
    }

    private static void typeAndLogin(LoginActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.etUsername)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        // ButterKnife's click listener takes one click per main-loop turn.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void wrongPasswordShowsTheFailureAndTheRightOneStoresTheLogin() throws InterruptedException {
        register();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box ticked, so the login is sent without the consent dialog.
        activity.findViewById(R.id.iv_check_box).performClick();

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
        assertFalse(HttpCache.getInstance().getToken().isEmpty());
        assertEquals(PHONE, MMKVUtil.getGlobalAccount());
    }

    @Test
    public void agreementUntickedAsksForConsentFirst() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(activity, PASSWORD);
        assertFalse(activity.findViewById(R.id.iv_check_box).isSelected());
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
