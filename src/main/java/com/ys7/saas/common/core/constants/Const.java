/*
 * Shared string constants used as keys, hosts, a scheme and result codes. MAIN_APP_PKG holds the
 * same value as YsCoreSDK.MAIN_APP_PKG, so the two must change together.
 */
package com.ys7.saas.common.core.constants;

public interface Const {
    String EXTRA_REMOTE_MESSAGE_NOTIFICATION_ID = "extra_remote_message_notification_id";

    String HOST_HYBRID = "web";
    String HOST_NATIVE = "app";

    String HYBRID_ADD_DEVICE = "hybrid_add_device";
    String HYBRID_ADD_DEVICE_SUCCESS = "1000";
    String HYBRID_DIMENSIONAL_CODE = "1001";

    String HYBRID_SCHEME = "saasmixunremote";
    String HYBRID_ORGIN = "hybrid_orgin";
    String HYBRID_RESPONSE = "hybrid_response";

    String MAIN_APP_PKG = "com.ys7.enterprise";
}
