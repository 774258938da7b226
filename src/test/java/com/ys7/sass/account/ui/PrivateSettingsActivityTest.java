/*
 * Clicking the system-permission row must start the system's app-details settings, with a package:
 * URI naming this app.
 */
package com.ys7.sass.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Privacy settings: system permissions open this app's details in the system settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateSettingsActivityTest {

    @Test
    public void systemPermissionOpensTheAppDetails() throws Exception {
        // Starting the server and shutting it down at once keeps what AccountTestSupport.start
        // sets up, with no server left running while the screen is tested.
        AccountTestSupport.start().shutdown();
        PrivateSettingsActivity activity = Robolectric.buildActivity(PrivateSettingsActivity.class).setup().get();
        activity.findViewById(com.ys7.saas.account.R.id.rl_system_permission).performClick();
        Intent next = AccountTestSupport.nextStarted(activity);
        assertNotNull(next);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getData().toString());
    }
}
