/*
 * Response whose data maps string keys to GrayConfigInfo; @Keep protects it from shrinking.
 */
package com.ys7.saas.common.http.response.ys;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class GrayConfigInfoResp extends YsBaseResponse {
    public Map<String, GrayConfigInfo> data;
}
