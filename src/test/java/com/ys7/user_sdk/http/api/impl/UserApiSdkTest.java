/*
 * Exercises UserApiSdk's error paths against a server that AccountTestSupport starts fresh for
 * each test and tearDown shuts down. Each call gets a Result callback whose await() blocks until
 * the call ends, then exposes either value or error. Three cases are covered: a wrong password
 * must surface the server's business code, an expired token must be refreshed and the call
 * repeated, and a dead server must reach the callback with its IOException. account() builds the
 * login request from the fixed phone and the MD5 of a password, so only account(PASSWORD) matches
 * the registered one.
 */
package com.ys7.user_sdk.http.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ys7.sass.account.ui.AccountTestSupport;
import com.ys7.sass.account.ui.AccountTestSupport.Result;
import com.ys7.backend.BackendStandIn;
import com.ys7.saas.common.http.bean.UserBean;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.tools.MD5Util;
import com.ys7.user_sdk.http.request.LoginRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

/** The HTTP layer's error paths, through UserApiSdk, RetrofitFactory and RequestInterceptor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserApiSdkTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "Secret123";

    private BackendStandIn server;

    @Before
    public void setUp() throws IOException {
        // A new server per test, so accounts and tokens made in one test are not seen by another.
        server = AccountTestSupport.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private LoginRequest account(String password) {
        LoginRequest request = new LoginRequest();
        request.setPhone(PHONE);
        request.setPassword(MD5Util.md5(password));
        return request;
    }

    @Test
    public void wrongPasswordComesBackWithTheServersBusinessCode() throws InterruptedException {
        // Registers and logs in with the right password first, so the account exists and the next
        // login fails only on the password.
        assertNotNull(AccountTestSupport.registerAndLogin(server, PHONE, PASSWORD));
        Result<AccountBaseResponse<LoginInfo>> wrong = new Result<>();
        UserApiSdk.login(account("nope"), wrong);
        // The code comes back as a string, not a number.
        assertEquals("60108", wrong.await().error.getCode());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallSentAgain() throws InterruptedException {
        AccountBaseResponse<LoginInfo> login = AccountTestSupport.registerAndLogin(server, PHONE, PASSWORD);
        // Stored in HttpCache so the member query carries this token; it is kept to compare after
        // the refresh.
        HttpCache.getInstance().setUserTokens(login);
        String token = HttpCache.getInstance().getToken();
        // From here the server rejects the stored token, so the first attempt must fail and be
        // refreshed.
        server.expireTokens();

        Result<UserBean> member = new Result<>();
        UserApiSdk.queryMemberInfo(member);
        assertNotNull(member.await().value);
        // A value arriving together with a different token shows the refresh ran and the call was
        // sent again.
        assertNotEquals(token, HttpCache.getInstance().getToken());
    }

    @Test
    public void networkFailureReachesTheCallbackWithItsException() throws Exception {
        // Stopped before the call so the connection fails; the error is expected to carry the
        // IOException itself.
        server.shutdown();
        Result<Integer> result = new Result<>();
        UserApiSdk.register(account(PASSWORD), result);
        assertTrue(result.await().error.getException() instanceof IOException);
    }
}
