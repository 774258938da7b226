package com.ys7.saas.common.core.router.iot_program;

import android.app.Application;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public interface IoTProgramNavigator {
    String GROUP = "/iot_program";
    /**
     * Provider lookup path: /iot_program/rn.
     */
    String SERVICE = GROUP + "/rn";

    /**
     * Not an IProvider. An instance is handed to initIoTProgram, and the SDK's page jumps go
     * through it.
     */
    interface RNNavigator{
        boolean navigateTo(String path);
        void navigateToMainPage();
    }
    /**
     * Found through SERVICE. initIoTProgram takes the RNNavigator, so it has to run before any SDK
     * page jump can be routed.
     */
    interface IoTProgramModuleService extends IProvider {
        /**
         * iot项目组件化，初始化iot rn sdk
         *
         * @param application      application参数
         *  @param rnNavigator   SDK页面跳转不在基础库的SDK导航类实现，动态代码注册
         */
        void initIoTProgram(Application application, RNNavigator rnNavigator);

        /**
         * iot项目组件化，预加载SDK
         *
         * @param application      application参数
         */
        void preload(Application application);

        /**
         * iot项目组件化，跳转到详情页（跳转widget到智能配网）
         *
         * @param iotDeviceModel    设备信息
         */
        void navigateToDetail(IoTDeviceModel iotDeviceModel);

        /**
         * iot项目组件化，跳转到详情页（跳转widget到进入到设备详情页，非智能配网）
         *
         * @param deviceSerial    设备序列号
         */
        void navigateToDetailBySerial(String deviceSerial);

        /**
         * iot项目组件化，跳转到详情页（跳转widget到进入到设备详情页，非智能配网）
         *
         * @param deviceSerial    设备序列号
         * @param channelNum      设备通道号
         */
        void navigateToDetailBySerial(String deviceSerial, int channelNum);

        /**
         * iot项目组件化，跳转到RN对应的页面
         *
         * @param pageName    页面名称
         * @param deviceSerial    设备序列号
         * @param otherBundle      发送给RN侧的bundle
         */
        void navigateToRn(String pageName, String deviceSerial, ReadableMap otherBundle);

        /**
         * Forwards a named bluetooth event for one serial to the RN side.
         */
        void sendBluetoothEventToRn(String eventName, String serial);

        /**
         * Status travels as a React Native WritableMap keyed by serial.
         */
        void sendDeviceStatusEventToRn(String serial, WritableMap statusInfo);

        /**
         * Takes no arguments; it only signals that the device list tab was checked.
         */
        void sendOnDeviceListTabCheckedEventToRn();
    }
}
