/*
 * ARouter service under /iot_program/rn through which other modules drive the React Native IoT
 * module. Setup and preload go to SaasRNModule, and detail navigation turns a device into a serial
 * and passes it on to SaasRNModule. navigateToRn goes through OblatixRNManager, and the send
 * methods emit named events to JavaScript through EZReactContextManager.
 */
package com.ys7.saas.iot_program.arouter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.videogo.ezhybridnativesdk.EZReactContextManager;
import com.ys7.saas.common.core.router.iot_program.IoTDeviceModel;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.iot_program.SaasRNModule;
import com.ys7.saas.iot_program.ezrn.OblatixRNManager;

/**
 * 服务接口：IoT RN服务实现
 */

@Route(path = "/iot_program/rn")
public class IoTProgramServiceImpl implements IoTProgramNavigator.IoTProgramModuleService {
    /**
     * Does nothing; module setup is done by initIoTProgram instead.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void initIoTProgram(Application context, IoTProgramNavigator.RNNavigator rnNavigator) {
        SaasRNModule.init(context, rnNavigator);
    }

    @Override
    public void navigateToDetail(IoTDeviceModel deviceModel) {
        String serial;
        // A device with a sub serial is addressed as deviceSerial-subSerial, so AB12 with sub
        // serial 3 becomes AB12-3; an empty or null subSerial leaves deviceSerial alone.
        if (TextUtils.isEmpty(deviceModel.subSerial)) {
            serial = deviceModel.deviceSerial;
        } else {
            serial = deviceModel.deviceSerial + "-" + deviceModel.subSerial;
        }
        navigateToDetailBySerial(serial);
    }

    @Override
    public void navigateToDetailBySerial(String serial) {
        // The status code defaults to 0 when the caller gives none.
        navigateToDetailBySerial(serial, 0);
    }

    @Override
    public void navigateToDetailBySerial(String serial, int statusCode) {
        SaasRNModule.navigateToDetailBySerial(serial, statusCode);
    }

    @Override
    public void navigateToRn(String component, String params, ReadableMap readableMap) {
        OblatixRNManager oblatixRNManager = OblatixRNManager.getOblatixRNManager();
        // Does nothing when no manager instance exists yet.
        if (oblatixRNManager != null) {
            oblatixRNManager.startReactNative(component, params, readableMap);
        }
    }

    @Override
    public void preload(Application application) {
        SaasRNModule.preload(application);
    }

    @Override
    public void sendBluetoothEventToRn(String macAddress, String errorCode){
        WritableMap map = Arguments.createMap();
        map.putString("macAddress",macAddress);
        map.putString("errorCode",errorCode);
        String event = "bluetoothStatusEvent";
        EZReactContextManager.sendEvent(event, map);
    }

    @Override
    public void sendDeviceStatusEventToRn(String event, WritableMap params) {
        EZReactContextManager.sendEvent(event, params);
    }

    @Override
    public void sendOnDeviceListTabCheckedEventToRn() {
        String event = "changeNavigationBarNotice";
        // This event carries no payload.
        EZReactContextManager.sendEvent(event, null);
    }


}
