package com.ys7.sass.account.ui;

import static org.junit.Assert.assertNotNull;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.bean.OpenAuthSmsValidateResponse;
import com.ys7.user_sdk.http.api.impl.UserApiSdk;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.callback.SaasError;
import com.ys7.saas.common.http.callback.SaasCallback;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.MD5Util;
import com.ys7.saas.tools.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Set-up and helpers of the job tests: the app pointed at the backend stand-in. */
public final class AccountTestSupport {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private AccountTestSupport() {
    }

    public static BackendStandIn start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        YsCoreSDK.getInstance().init(app);
        YsCoreSDK.getInstance().setupARouter(app);
        // ARouter inits once per JVM and keeps that test's Application for context-less
        // navigation: point it at this test's one.
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
                    .getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, app);
            // ButterKnife takes one click per main-loop turn through a static flag; a turn of an
            // earlier test that never ran must not leave it off.
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // HttpCache is a static singleton: the login of an earlier test must not carry over.
        HttpCache.getInstance().clearAll();
        BackendStandIn server = BackendStandIn.start();
        server.pointAppHere();
        return server;
    }

    /** Callback that keeps what it got. */
    public static class Result<T> implements SaasCallback<T> {
        public T value;
        public SaasError error;

        @Override
        public void onSuccess(T value) {
            this.value = value;
        }

        @Override
        public void onError(SaasError error) {
            this.error = error;
        }

        /** Runs the main looper until the call has answered. */
        public Result<T> await() throws InterruptedException {
            AccountTestSupport.await(() -> value != null || error != null);
            return this;
        }
    }

    /** Registers phone with this terminal through the SDK, as the register screen does. */
    public static void register(BackendStandIn server, String phone, String password) throws InterruptedException {
        SendSmsJiYanRequest sms = new SendSmsJiYanRequest();
        sms.setBizType("USER_REGISTRATION");
        sms.setPhone(phone);
        Result<AccountBaseResponse<OpenAuthSmsValidateResponse>> code = new Result<>();
        UserApiSdk.getJiYanSmsCode(sms, code);
        code.await();
        assertNotNull(code.value);
        LoginRequest request = new LoginRequest();
        request.setPhone(phone);
        request.setPassword(MD5Util.md5(password));
        request.setCaptcha(server.lastSmsCode(phone));
        Result<Integer> registered = new Result<>();
        UserApiSdk.register(request, registered);
        registered.await();
        assertEquals(Integer.valueOf(1), registered.value);
    }

    /** Registers phone and logs in through the SDK, as the account screens do; returns the login. */
    public static AccountBaseResponse<LoginInfo> registerAndLogin(BackendStandIn server, String phone, String password)
            throws InterruptedException {
        register(server, phone, password);
        LoginRequest login = new LoginRequest();
        login.setPhone(phone);
        login.setPassword(MD5Util.md5(password));
        Result<AccountBaseResponse<LoginInfo>> loggedIn = new Result<>();
        UserApiSdk.login(login, loggedIn);
        loggedIn.await();
        assertNotNull(String.valueOf(loggedIn.error), loggedIn.value);
        return loggedIn.value;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** One main-loop turn: ButterKnife's click listener takes one click per turn. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts JSON straight to the stand-in, as another client would; returns meta.code. */
    static int post(BackendStandIn server, String path, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject o = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return o.getAsJsonObject("meta").get("code").getAsInt();
        }
    }

    /** Registers phone from another client: no terminal of this device is bound to it. */
    static void registerElsewhere(BackendStandIn server, String phone, String password) throws IOException {
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        assertEquals(200, post(server, "/api/user/account/captcha", sms));
        JsonObject register = new JsonObject();
        register.addProperty("phone", phone);
        register.addProperty("password", MD5Util.md5(password));
        register.addProperty("captcha", server.lastSmsCode(phone));
        assertEquals(200, post(server, "/api/user/account/register", register));
    }

    /** Binds n other terminals to phone, each with its own SMS code. */
    static void bindOtherTerminals(BackendStandIn server, String phone, String password, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            assertEquals(200, post(server, "/api/user/account/captcha", sms));
            JsonObject bind = new JsonObject();
            bind.addProperty("phone", phone);
            bind.addProperty("password", MD5Util.md5(password));
            bind.addProperty("terminalIdentifier", "other-terminal-" + i);
            bind.addProperty("terminalName", "other " + i);
            bind.addProperty("captcha", server.lastSmsCode(phone));
            assertEquals(200, post(server, "/api/user/account/terminal/bind", bind));
        }
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
