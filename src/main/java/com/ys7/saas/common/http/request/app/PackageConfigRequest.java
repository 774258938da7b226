/*
 * Carries no fields, so the request body is just "{}".
 */
package com.ys7.saas.common.http.request.app;

import com.ys7.saas.common.http.request.BaseRequest;

public class PackageConfigRequest extends BaseRequest {
}
