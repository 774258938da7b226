/*
 * Screen-less activity that a remote-message notification opens. It cancels the notification whose
 * id came in the intent, brings the app to the front, opens the message page and finishes in
 * onCreate.
 */
package com.ys7.sass.main.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ys7.saas.common.core.util.NotificationUtils;
import com.ys7.sass.main.util.RemoteMessagePageNavigator;
import com.ys7.sass.main.util.SystemHelper;

public class RemoteMessageNotificationProxyActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotificationIntent();
        finish();
    }

    private void handleNotificationIntent() {
        int notificationId = getIntent().getIntExtra(
                "extra_remote_message_notification_id",
                0
        );
        // A missing extra reads as 0, so only positive ids cancel a notification.
        if (notificationId > 0) {
            NotificationUtils.cancelNotification(this, notificationId);
        }
        SystemHelper.bringAppToFront(this);
        RemoteMessagePageNavigator.navigateToMessagePage();
    }
}
