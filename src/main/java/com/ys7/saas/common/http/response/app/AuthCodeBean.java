/*
 * No fields are declared, so a parsed object keeps none of the JSON.
 */
package com.ys7.saas.common.http.response.app;

public class AuthCodeBean {
}
