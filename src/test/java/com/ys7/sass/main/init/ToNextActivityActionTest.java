/*
 * Drives ToNextActivityAction from a plain Activity that takes the welcome screen's place, and
 * checks where it sends the user. Logged out, it goes to the login guide; with MMKVUtil's login
 * flag and an access token in HttpCache, it goes to the main tabs. setUp initialises the libraries
 * the app starts with, sets up ARouter and installs RecordingLogger, so ARouter's warnings collect
 * in the warnings list. assertNavigatedTo then accepts either a started Intent for the route's
 * class or a recorded warning that names the route.
 */
package com.ys7.sass.main.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ILogger;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mmkv.MMKV;
import com.ys7.saas.common.core.application.YsCoreSDK;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.common.http.response.AccountBaseResponse;
import com.ys7.saas.common.http.response.LoginInfo;
import com.ys7.saas.tools.LibToolsSDK;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The last link of the welcome chain: where it goes with and without a login. Set up as
 * SophixStubApplication would (its class can't load here yet).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToNextActivityActionTest {

    private Application app;
    /**
     * Filled by RecordingLogger and read by assertNavigatedTo; a new list is made for each test
     * instance, so warnings do not carry over between tests.
     */
    private final List<String> warnings = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LibToolsSDK.getInstance().init(app);
        SPUtil.init(app);
        MMKV.initialize(app);
        YsCoreSDK.getInstance().init(app);
        YsCoreSDK.getInstance().setupARouter(app);
        // Installed before any navigation, so a route ARouter cannot resolve is recorded for
        // assertNavigatedTo.
        ARouter.setLogger(new RecordingLogger());
        // MMKVUtil and HttpCache keep their state across tests in this JVM: start logged out
        MMKVUtil.setAlreadyLogin(false);
        HttpCache.getInstance().clearAll();
    }

    @Test
    public void withoutLoginGoesToTheGuideScreenAndClosesTheWelcomeScreen() {
        Activity welcome = Robolectric.buildActivity(Activity.class).setup().get();

        new ToNextActivityAction(welcome).start();
        // Runs what the action posted to the main looper, so a start or finish queued there
        // happens before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertNavigatedTo("/LoginGuide/GuideMainActivity");
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withLoginAndTokenGoesToTheMainTabs() {
        MMKVUtil.setAlreadyLogin(true);
        // The token goes in through HttpCache.setUserTokens wrapped in AccountBaseResponse, in the
        // shape the login response carries it.
        AccountBaseResponse<LoginInfo> login = new AccountBaseResponse<>();
        login.data = new LoginInfo();
        login.data.accessToken = "token-1";
        HttpCache.getInstance().setUserTokens(login);
        Activity welcome = Robolectric.buildActivity(Activity.class).setup().get();

        new ToNextActivityAction(welcome).start();
        shadowOf(Looper.getMainLooper()).idle();

        assertNavigatedTo("/mclient/MainTabActivity");
        assertTrue(welcome.isFinishing());
    }

    /**
     * When the route's screen is in the build, the started Intent names the class ARouter has for
     * the path. While it is not, ARouter can't resolve the path and reports the one it was asked
     * for, which is what is checked then.
     */
    private void assertNavigatedTo(String path) {
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            // A fresh Postcard for the same path is completed from ARouter's route table, so its
            // destination is the class the path maps to; that class must match the started
            // component, for example the main tab activity for /mclient/MainTabActivity.
            Postcard postcard = ARouter.getInstance().build(path);
            LogisticsCenter.completion(postcard);
            assertEquals(postcard.getDestination().getName(), started.getComponent().getClassName());
        } else {
            boolean reported = false;
            for (String warning : warnings) {
                // The path is looked for in square brackets, as the warning is expected to quote
                // it; |= keeps reported true once any warning matches.
                reported |= warning.contains("[" + path + "]");
            }
            assertTrue("no start and no lost route for " + path + ": " + warnings, reported);
        }
    }

    /**
     * Records warnings only; every other logging call is ignored, and monitor mode is reported
     * off.
     */
    private class RecordingLogger implements ILogger {
        @Override
        public void showLog(boolean showLog) {
        }

        @Override
        public void showStackTrace(boolean showStackTrace) {
        }

        @Override
        public void debug(String tag, String message) {
        }

        @Override
        public void info(String tag, String message) {
        }

        @Override
        public void warning(String tag, String message) {
            // Keeps the whole message, which assertNavigatedTo scans and also prints if the check
            // fails.
            warnings.add(message);
        }

        @Override
        public void error(String tag, String message) {
        }

        @Override
        public void error(String tag, String message, Throwable e) {
        }

        @Override
        public void monitor(String message) {
        }

        @Override
        public boolean isMonitorMode() {
            return false;
        }

        @Override
        public String getDefaultTag() {
            return "ARouter";
        }
    }
}
