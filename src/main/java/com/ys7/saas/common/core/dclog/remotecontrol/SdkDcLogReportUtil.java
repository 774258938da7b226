/*
 * Routes a JSON string from the SDK to one of four event classes, deserializes it with JsonUtils
 * and calls obtainEvent on the result. The type is chosen by a plain startsWith test on the raw
 * text, not by parsing, so the systemName key must come first with no leading whitespace. Any
 * exception is caught and printed, so callers never see a failure.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.JsonUtils;
import com.ys7.saas.tools.LogUtils;

public class SdkDcLogReportUtil {
    /**
     * Each prefix includes the brace, the unquoted key and the closing quote of the value, so a
     * longer name such as one ending in an extra suffix cannot match; JSON that writes the key
     * quoted falls through to the drop branch.
     */
    private static final String EVENT_TYPE_OPEN_API = "{systemName:\"ezdesk_openapi\"";
    private static final String EVENT_TYPE_PAIR_FORWARD = "{systemName:\"ezdesk_pair_forward\"";
    private static final String EVENT_TYPE_PAIR_P2P = "{systemName:\"ezdesk_pair_p2p\"";
    private static final String EVENT_TYPE_SESSION = "{systemName:\"ezdesk_session\"";

    // Picks the event class by the systemName prefix of the SDK's JSON and reports it; unknown types are dropped.
    public static void sendSdkEvent(String eventJson) {
        try {
            // Logged before the null check, so a null input is logged as the text "null" and then
            // ignored.
            LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: " + eventJson);
            if (eventJson == null || eventJson.isEmpty()) {
                return;
            }
            if (eventJson.startsWith(EVENT_TYPE_OPEN_API)) {
                LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: EVENT_TYPE_OPEN_API" + eventJson);
                JsonUtils.fromJson(eventJson, SDKOpenApiEvent.class).obtainEvent();
            } else if (eventJson.startsWith(EVENT_TYPE_PAIR_FORWARD)) {
                LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: EVENT_TYPE_PAIR_FORWARD" + eventJson);
                JsonUtils.fromJson(eventJson, SDKPairForwardEvent.class).obtainEvent();
            } else if (eventJson.startsWith(EVENT_TYPE_PAIR_P2P)) {
                LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: EVENT_TYPE_PAIR_P2P" + eventJson);
                JsonUtils.fromJson(eventJson, SDKEzdeskPairP2pEvent.class).obtainEvent();
            } else if (eventJson.startsWith(EVENT_TYPE_SESSION)) {
                LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: EVENT_TYPE_SESSION" + eventJson);
                JsonUtils.fromJson(eventJson, SDKEzdeskSessionEvent.class).obtainEvent();
            } else {
                LogUtils.log("SdkDcLogReportUtil", "sendSdkEvent: 舍弃" + eventJson);
            }
        } catch (Exception e) {
            // Deserialization or reporting failures are only printed here; nothing is rethrown or
            // retried.
            e.printStackTrace();
        }
    }
}
