package com.ys7.user_sdk.http.response;

import com.ys7.saas.common.http.response.AccountBaseResponse;

/**
 * 图片上传响应对象：data 是上传后的图片地址
 */
public class UpLoadPicInfoResponse extends AccountBaseResponse<String> {
}
