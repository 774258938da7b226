package com.ys7.saas.common.http.request;

/**
 * Common parent of the request bodies. It declares no fields, so a bare instance is sent as "{}".
 */
public class BaseRequest {
}
