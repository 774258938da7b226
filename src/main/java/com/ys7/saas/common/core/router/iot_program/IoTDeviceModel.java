/*
 * Plain holder of device data passed to navigateToDetail; the fields have no checks or defaults
 * beyond Java's, so strings may be null and flags false.
 */
package com.ys7.saas.common.core.router.iot_program;

public class IoTDeviceModel {
    /**
     * 型号
     */
    public String model;
    /**
     * 文案
     */
    public String copywriter;
    public String deviceSerial;
    public String deviceName;
    /**
     * 如果groupDeviceType: DOORBELL, LOCK, HCS，subSerial有值
     * 如果groupDeviceType: AX5，subDevice为true，需要去掉数据库dev序列号标识
      */
    public String subSerial;
    public String groupDeviceType;
    /**
     * 是否是子设备
     */
    public boolean subDevice;
    /**
     * 是否包含子设备
     */
    public boolean containSubDevice;
}
