package com.ys7.saas.common.core.router.iot_program;

import android.util.Pair;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ys7.saas.common.core.util.Callback2;

import java.util.List;

/**
 * 描述：供RS2回放模块调用的方法
 *  基础库不含百糖/AI摄像机sdk，目前回放模块已经出百糖/AI摄像机组件化版本，所以回放模块调用百糖/AI摄像机的方法，通过该服务
 *  来统一调用
 */
public interface ISweepRobotPlaybackService extends IProvider {
    /**
     * 判断是否是扫地机设备
     *
     * @param serial 设备序列号
     * @return true：是扫地机设备；false：不是扫地机设备
     */
    boolean isSweepRobotRs2(String serial);

    /**
     * 扫地机跳转到带看页面
     * @param serial  设备序列号
     */
    void navigateToHouseLookingPage(String serial);

    /**
     * 扫地机清空存储
     *
     * @param serial          设备序列号
     * @param startEndTimeMap 开始时间-结束时间
     * @param callback        扫地机清空存储回调
     */
    void deleteSdcardRecord(String serial, List<Pair<Long, Long>> startEndTimeMap, Callback2 callback);

    /**
     * 悬浮窗消失
     */
    void onFloatWindowDismiss();
}
