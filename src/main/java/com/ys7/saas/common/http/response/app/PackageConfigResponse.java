/*
 * data nests two levels: Data holds Basic, which holds the three link strings. Either level is
 * null when the JSON lacks it.
 */
package com.ys7.saas.common.http.response.app;

import com.ys7.saas.common.http.response.BaseResponse;

/**
 * 包配置：data.basic 中是服务协议、隐私政策和安全政策的链接
 */
public class PackageConfigResponse extends BaseResponse<PackageConfigResponse.Data> {

    public static class Data {
        public Basic basic;
    }

    public static class Basic {
        public String serviceProtocol;
        public String privatePolicy;
        public String securityPolicy;
    }
}
