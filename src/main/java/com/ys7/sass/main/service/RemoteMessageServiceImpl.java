/*
 * Router-registered provider for remote-message notifications. It builds the PendingIntent that
 * notifications use to open a proxy activity, and it passes page opening on to
 * RemoteMessagePageNavigator.
 */
package com.ys7.sass.main.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ys7.saas.common.core.router.remote_message.RemoteMessageNavigator;
import com.ys7.sass.main.ui.RemoteMessageNotificationProxyActivity;
import com.ys7.sass.main.util.RemoteMessagePageNavigator;

@Route(path = "/remote_message/service")
public class RemoteMessageServiceImpl implements RemoteMessageNavigator.RemoteMessageService {
    @Override
    public PendingIntent buildNotificationPendingIntent(Context context, int messageType) {
        Intent intent = new Intent(context, RemoteMessageNotificationProxyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The message type goes into both the action and the request code, so each type gets its
        // own PendingIntent. For type 3 that is action "...OPEN_REMOTE_MESSAGE.3" with request
        // code 3. FLAG_UPDATE_CURRENT refreshes the extras of a reused one.
        intent.setAction("com.ys7.sass.main.action.OPEN_REMOTE_MESSAGE." + messageType);
        intent.putExtra("extra_remote_message_notification_id", messageType);
        return PendingIntent.getActivity(
                context,
                messageType,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    @Override
    public void openRemoteMessagePage() {
        RemoteMessagePageNavigator.navigateToMessagePage();
    }

    @Override
    public void init(Context context) {
    }
}
