/*
 * Declares the push module's route group and service lookup path, and the service a module
 * registers there to set up the push SDK, register for push and stop push, with the stop outcome
 * delivered through OnPushUnRegisterListener.
 */
package com.ys7.saas.common.core.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 说明：推送模块的导航
 */
public interface PushNavigator {
    String GROUP = "/push";
    /**
     * Provider lookup path: /push/service.
     */
    String SERVICE = GROUP + "/service";

    interface PushModuleService extends IProvider {
        /**
         * 初始化推送SDK
         */
        void initEzPushSdk(Context context);

        /**
         * 推送注册
         */
        void pushRegister();

        /**
         * 退出推送；结果通过 listener 回调
         */
        void stopEzPush(OnPushUnRegisterListener listener);
    }

    interface OnPushUnRegisterListener {
        /**
         * complete carries the outcome of stopEzPush as the implementing module reports it.
         */
        void onComplete(boolean complete);
    }
}
