/*
 * Tests TemporaryPassword expiry and matching, then the path through PwdUtil that sets a timed
 * password on a device record stored by MMKVUtil.
 */
package com.ys7.saas.tools.socket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.saas.tools.PwdUtil;
import com.ys7.saas.tools.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemporaryPasswordTest {

    @Test
    public void timedPasswordIsRefusedOnceExpiredAndImmediateOneMatchesTextOnly() {
        // A start one millisecond in the past makes a period-3 password already expired, and an
        // expired password refuses even its own text.
        long past = System.currentTimeMillis() - 1;
        TemporaryPassword oneHour = new TemporaryPassword("123456", past, 3);
        assertTrue(oneHour.isExpired());
        assertFalse(oneHour.checkPwd("123456"));

        // With period 0 the same start is expected not to expire, so only the exact text decides a
        // match.
        TemporaryPassword immediate = new TemporaryPassword("123456", past, 0);
        assertFalse(immediate.isExpired());
        assertTrue(immediate.checkPwd("123456"));
        assertFalse(immediate.checkPwd("654321"));
    }

    @Test
    public void timedPasswordSetOnADeviceWithoutOneIsAcceptedWithinItsPeriod() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtil.init(app);
        MMKV.initialize(app);
        // The device record must exist locally first; it holds no temporary password until
        // updateTemporaryPassword stores one, which then reads back and matches.
        MMKVUtil.saveDeviceLocalInfo(new RemoteControlDeviceInfoLocal("868000301"));

        assertTrue(PwdUtil.updateTemporaryPassword("868000301", "135790", 3));
        assertTrue(MMKVUtil.getDeviceLocalInfo("868000301").getTemporaryPassword().checkPwd("135790"));
    }
}
