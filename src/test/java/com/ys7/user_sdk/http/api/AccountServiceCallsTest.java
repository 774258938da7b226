package com.ys7.user_sdk.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.common.http.response.LoginResponse;
import com.ys7.saas.tools.MD5Util;
import com.ys7.user_sdk.http.request.LoginRequest;
import com.ys7.user_sdk.http.request.NoAuthDeviceGetSmsRequest;
import com.ys7.user_sdk.http.request.RefreshTokenRequest;
import com.ys7.user_sdk.http.request.SendSmsJiYanRequest;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Sign-up, sign-in, SMS sign-in on a new terminal and token refresh, through UserService. */
public class AccountServiceCallsTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;
    private UserService users;
    private volatile String token;

    @Before
    public void setUp() throws Exception {
        server = BackendStandIn.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(token == null
                ? chain.request()
                : chain.request().newBuilder().header("Authorization", "Bearer " + token).build())).build();
        users = new Retrofit.Builder().baseUrl(server.url()).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(UserService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static LoginRequest login(String password, String terminal) {
        LoginRequest request = new LoginRequest();
        request.setPhone(PHONE);
        request.setPassword(MD5Util.md5(password));
        request.setTerminalIdentifier(terminal);
        request.setTerminalName("RobolectricPhone");
        return request;
    }

    private void register() {
        SendSmsJiYanRequest sms = new SendSmsJiYanRequest();
        sms.setBizType("USER_REGISTRATION");
        sms.setPhone(PHONE);
        assertTrue(users.getJiYanSmsCode(sms).blockingFirst().succeed());
        LoginRequest request = login(PASSWORD, "terminal-1");
        request.setCaptcha("000000".equals(server.lastSmsCode(PHONE)) ? "111111" : "000000");
        assertEquals(60109, users.registerAccount(request).blockingFirst().meta.code);
        request.setCaptcha(server.lastSmsCode(PHONE));
        assertTrue(users.registerAccount(request).blockingFirst().succeed());
    }

    @Test
    public void registeredAccountLogsInAndAWrongPasswordIsRefused() {
        register();
        Response<AccountBaseResponse<LoginInfo>> ok = users.loginV3(login(PASSWORD, "terminal-1")).blockingFirst();
        assertTrue(ok.body().succeed());
        assertFalse(ok.body().data.accessToken.isEmpty());

        Response<AccountBaseResponse<LoginInfo>> wrong = users.loginV3(login("nope", "terminal-1")).blockingFirst();
        assertFalse(wrong.body().succeed());
        assertEquals(60108, wrong.body().meta.code);
    }

    @Test
    public void newTerminalNeedsTheSmsCodeAndAnExpiredTokenIsRefreshed() throws Exception {
        register();
        Response<AccountBaseResponse<LoginInfo>> refused = users.loginV3(login(PASSWORD, "terminal-2")).blockingFirst();
        assertEquals(403, refused.code());
        assertEquals(60401, JsonParser.parseString(refused.errorBody().string())
                .getAsJsonObject().getAsJsonObject("meta").get("code").getAsInt());

        NoAuthDeviceGetSmsRequest sms = new NoAuthDeviceGetSmsRequest();
        sms.setPhone(PHONE);
        sms.setPassword(MD5Util.md5(PASSWORD));
        assertTrue(users.noAuthDeviceLoginSendCode(sms).blockingFirst().body().succeed());
        LoginRequest withSms = login(PASSWORD, "terminal-2");
        withSms.setSmsCode(server.lastSmsCode(PHONE));
        LoginInfo info = users.loginV3(withSms).blockingFirst().body().data;
        token = info.accessToken;
        assertEquals(2, users.getDeviceList().blockingFirst().data.size());

        server.expireTokens();
        try {
            users.queryMemberInfo().blockingFirst();
            fail("an expired token was accepted");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
        RefreshTokenRequest refresh = new RefreshTokenRequest();
        refresh.setRefreshToken(info.refreshToken);
        LoginResponse renewed = users.refreshToken(refresh).blockingFirst();
        assertTrue(renewed.succeed());
        assertNotEquals(token, renewed.data.accessToken);
        token = renewed.data.accessToken;
        assertTrue(users.queryMemberInfo().blockingFirst().data.nickName.endsWith("0001"));
    }
}
