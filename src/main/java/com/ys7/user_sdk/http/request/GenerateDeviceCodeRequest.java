/*
 * Adds no fields to BaseRequest, so it carries only what BaseRequest holds.
 */
package com.ys7.user_sdk.http.request;

import com.ys7.saas.common.http.request.BaseRequest;

public class GenerateDeviceCodeRequest extends BaseRequest {
}
