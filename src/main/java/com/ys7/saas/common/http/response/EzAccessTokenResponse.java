/*
 * Adds nothing to BaseResponse; Gson fills the untyped data with generic maps, lists or values.
 */
package com.ys7.saas.common.http.response;

public class EzAccessTokenResponse extends BaseResponse<Object> {
}
