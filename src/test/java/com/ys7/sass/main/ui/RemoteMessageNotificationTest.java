/*
 * Checks the path from a remote message notification's tap to the message page. After
 * SdkInitAction starts, the remote message service is looked up by its route. Its PendingIntent
 * must target RemoteMessageNotificationProxyActivity with the notification id. The proxy, launched
 * with that saved intent, must finish at once, cancel the posted notification and start
 * EZReactBizActivity with the message page's biz and entry extras.
 */
package com.ys7.sass.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.ys7.saas.common.core.router.ARouterServiceProvider;
import com.ys7.saas.common.core.router.remote_message.RemoteMessageNavigator;
import com.ys7.saas.iot_program.ezrn.EZReactBizActivity;
import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.init.SdkInitAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A remote message notification's tap, in the app as it starts (SophixStubApplication). */
@RunWith(RobolectricTestRunner.class)
public class RemoteMessageNotificationTest {

    @Test
    public void theNotificationOpensTheMessagePage() {
        Application app = RuntimeEnvironment.getApplication();
        MMKVUtil.setAlreadyLogin(true);
        // Started before the route lookup. The lookup that follows is expected to return a service
        // only once this has run.
        new SdkInitAction(app).start();

        RemoteMessageNavigator.RemoteMessageService service = ARouterServiceProvider.provide(
                RemoteMessageNavigator.RemoteMessageService.class, "/remote_message/service");
        assertNotNull(service);
        // Id 3 is both the extra the tap must carry and the id the notification is posted under
        // below.
        PendingIntent pending = service.buildNotificationPendingIntent(app, 3);
        Intent tap = shadowOf(pending).getSavedIntent();
        assertEquals(RemoteMessageNotificationProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("extra_remote_message_notification_id", 0));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A notification is posted under the same id 3 so the proxy has something to cancel,
        // taking the count from 1 to 0.
        manager.notify(3, new Notification());
        assertEquals(1, shadowOf(manager).size());

        // Cleared so getNextStartedActivity returns only what the proxy starts.
        shadowOf(app).clearNextStartedActivities();
        RemoteMessageNotificationProxyActivity proxy = Robolectric.buildActivity(RemoteMessageNotificationProxyActivity.class, tap).create().get();
        assertTrue(proxy.isFinishing());
        assertEquals(0, shadowOf(manager).size());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(EZReactBizActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("SaaS_IoT_RemoteControl", page.getStringExtra("biz"));
        assertEquals("Message", page.getStringExtra("entry"));
    }
}
