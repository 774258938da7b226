/*
 * A type with no fields or methods, so an instance carries no data.
 */
package com.ys7.user_sdk.http.bean;

public class OpenAuthSmsValidateResponse {
}
