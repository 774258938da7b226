/*
 * Adds one private deviceId to BaseRequest, set only by the constructor.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

/**
 * 生成设备码 V3：带上本机的 Android 设备标识
 */
public class GenerateDeviceCodeRequestV3 extends BaseRequest {
    private String deviceId;

    public GenerateDeviceCodeRequestV3(String deviceId) {
        this.deviceId = deviceId;
    }
}
