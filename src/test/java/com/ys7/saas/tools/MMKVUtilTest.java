/*
 * Runs under Robolectric with SPUtil and MMKV initialised on the test Application to check how
 * MMKVUtil resolves the global account and keeps settings per account.
 */
package com.ys7.saas.tools;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MMKVUtilTest {

    @Test
    public void globalAccountFallsBackToTheLoginAccountInSPUtilAndKeepsItsPerAccountSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.init(app);
        MMKV.initialize(app);
        SPUtil.putString("LoginPresenter.KEY_ACCOUNT", "13800000000");

        assertEquals("13800000000", MMKVUtil.getGlobalAccount());
        // Emptying the SPUtil entry afterwards must not change the result, so the first read is
        // expected to have kept the account by itself.
        SPUtil.putString("LoginPresenter.KEY_ACCOUNT", "");
        assertEquals("13800000000", MMKVUtil.getGlobalAccount());

        MMKVUtil.setRemoteControlledSecondConfirmStrategy(2);
        assertEquals(2, MMKVUtil.getRemoteControlledSecondConfirmStrategy());
        // After switching to another account the strategy reads 1, the value expected for an
        // account with nothing stored.
        MMKVUtil.setGlobalAccount("13900000000");
        assertEquals(1, MMKVUtil.getRemoteControlledSecondConfirmStrategy());
    }
}
