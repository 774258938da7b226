package com.ys7.saas.common.core.router.iot_program;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ys7.saas.common.core.util.Callback;

/**
 * 描述：旧RS1导航页面
 */
public interface SweepingRobotNavigator {
    /*
     * 分组名称
     */
    String GROUP = "/sweepingRobot/";
    /*
     * 服务
     */
    String _SweepingRobotService = GROUP + "SweepingRobotService";

    /**
     * GROUP already ends with a slash, so names are appended bare. This one resolves to
     * /sweepingRobot/Bs1MessageActivity.
     */
    String _Bs1MessageActivity = GROUP + "Bs1MessageActivity";

    /**
     * RS1 provider, looked up at _SweepingRobotService. stopFetchPhoto, smallWindowPlayOnLarge and
     * closeSmallWindowPlay take no serial, so the implementation must track what startFetchPhoto
     * and openSmallWindowPlay started.
     */
    interface SweepingRobotService extends IProvider {
        /**
         * @param serial 设备序列号
         */
        void navigateToHouseLookingPage(String serial);

        /**
         * 通知扫地机模块悬浮窗消失，特别是通道图片，app回到前台后，通知扫地机模块显示图片
         */
        void onFloatWindowDismiss();

        /**
         * @param serial 设备序列号
         */
        void navigateToUpgradePage(String serial);

        /**
         * 扫地机模块启动通道图片获取服务
         *
         * @param serial 设备序列号
         */
        void startFetchPhoto(String serial);

        /**
         * 扫地机模块停止通道图片获取服务
         */
        void stopFetchPhoto();

        /**
         * 打开T30设备的小窗播放器
         *
         * @param channelNo 通道号
         * @param callback  成功或者失败的回调
         */
        void openSmallWindowPlay(String serial, int channelNo, Callback callback);

        /**
         * 把播放器切换到大图播放
         *
         * @param videoLevel 画质等级
         * @param callback   成功或者失败的回调
         */
        void smallWindowPlayOnLarge(int videoLevel, Callback callback);

        /**
         * 关闭T30设备播放器
         */
        void closeSmallWindowPlay();

        /**
         * 跳转设置页面
         * @param serial
         */
        void navigateToSettingPage(String serial);
    }
}
