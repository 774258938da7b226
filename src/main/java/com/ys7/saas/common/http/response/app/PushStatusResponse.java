/*
 * Only the shared code, msg and untyped data fields.
 */
package com.ys7.saas.common.http.response.app;

import com.ys7.saas.common.http.response.BaseResponse;

public class PushStatusResponse extends BaseResponse<Object> {
}
