/*
 * Declares no fields, so Gson maps any JSON object onto it and keeps nothing.
 */
package com.ys7.saas.common.http.response;

public class TermBean {
}
