package com.ys7.saas.common.http.response;

import java.util.List;

/**
 * 敏感应用信息响应对象
 */
public class SensitiveAppInfoResponse extends AccountBaseResponse<List<AppInfo>> {
}
