/*
 * Checks that SdkInitAction.start, run on the Robolectric application after a stored login, marks
 * the process as main, sets up the login part and makes the IoT program service reachable through
 * ARouter.
 */
package com.ys7.sass.main.init;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.util.SdkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome chain's SDK step, in the app as it starts (SophixStubApplication). */
@RunWith(RobolectricTestRunner.class)
public class SdkInitActionTest {

    @Test
    public void consentSetsUpTheSdksAndALoginTheLoggedInOnes() {
        Application app = RuntimeEnvironment.getApplication();
        MMKVUtil.setAlreadyLogin(true);
        // Both flags are cleared first because SdkUtil holds them in static fields, so the asserts
        // below can pass only if start() set them.
        SdkUtil.isMainProcess = false;
        SdkUtil.loginInitialized = false;

        new SdkInitAction(app).start();

        assertTrue(SdkUtil.isMainProcess);
        assertTrue(SdkUtil.loginInitialized);
        assertNotNull(ARouterServiceProvider.provide(IoTProgramNavigator.IoTProgramModuleService.class, "/iot_program/rn"));
    }
}
