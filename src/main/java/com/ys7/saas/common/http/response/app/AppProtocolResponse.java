/*
 * BaseResponse whose data is a list of Data entries. succeed() still tests the text code "200",
 * and data is null when absent.
 */
package com.ys7.saas.common.http.response.app;

import com.ys7.saas.common.http.response.BaseResponse;

import java.util.List;

/**
 * 协议更新提醒：每条数据是一份有更新的协议
 */
public class AppProtocolResponse extends BaseResponse<List<AppProtocolResponse.Data>> {

    public static class Data {
        public String updateTheme;//协议名称
        public String updateKey;
    }
}
