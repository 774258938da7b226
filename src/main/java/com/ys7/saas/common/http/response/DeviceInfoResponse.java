package com.ys7.saas.common.http.response;

import java.util.List;

/**
 * 终端列表响应对象
 */
public class DeviceInfoResponse extends AccountBaseResponse<List<DeviceInfo>> {
}
