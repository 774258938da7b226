/*
 * Response whose data is left as Object, so its fields are not typed.
 */
package com.ys7.user_sdk.http.response;

import com.ys7.saas.common.http.response.BaseResponse;

public class UserInfoResponse extends BaseResponse<Object> {
}
