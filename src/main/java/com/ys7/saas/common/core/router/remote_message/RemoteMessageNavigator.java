package com.ys7.saas.common.core.router.remote_message;

import android.app.PendingIntent;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 说明：rn remote_message 模块的 导航
 */
public interface RemoteMessageNavigator {
    String GROUP = "/remote_message";
    /**
     * Provider lookup path: /remote_message/service.
     */
    String SERVICE = GROUP + "/service";

    /**
     * Found through SERVICE. Other modules reach remote messages only through these two methods.
     */
    interface RemoteMessageService extends IProvider {
        /**
         * 打开远程消息页面
         */
        void openRemoteMessagePage();

        /**
         * 构建远程消息的PendingIntent。
         *
         * @param context Context
         * @param pushId pushId
         * @return 远程消息的PendingIntent
         */
        PendingIntent buildNotificationPendingIntent(Context context, int pushId);
    }
}
