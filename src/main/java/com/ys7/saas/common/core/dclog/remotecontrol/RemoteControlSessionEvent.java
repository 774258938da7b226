/*
 * Turns session start and end parameters into flat records for the START_TABLE and END_TABLE
 * systems and passes each record to postEvent. Callers fill the public StartParams or EndParams.
 * sendStart or sendEnd then copy those into the private record classes: they turn null strings
 * into "", normalize OS names and clamp durations at zero. They also add the date, the app version
 * and fixed values for thirdType, component and test.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remote control session related DC-Log events.
 */
public final class RemoteControlSessionEvent {
    /**
     * Capsule class for start DC-Log parameters.
     */
    public static class StartParams {
        public String pairId;
        public String controlDeviceCode;
        public String controlOsType;
        public String controlledDeviceCode;
        public String controlledOsType;
        public int controlType;
        public String code;
        public String msg;
        public long connectedTime;
        public int linkPwdType;
        public String cid;
    }

    /**
     * Capsule class for end DC-Log parameters.
     */
    public static class EndParams {
        public String pairId;
        public String controlDeviceCode;
        public String controlOsType;
        public String controlledDeviceCode;
        public String controlledOsType;
        public int controlType;
        public String code;
        public String msg;
        public long totalDuration;
        public int endType;
        public String cid;
    }

    /**
     * Some field names here differ from StartParams, such as connected_time versus connectedTime;
     * when renaming either side, keep the copying in sendStart in step.
     */
    @SuppressWarnings("unused")
    private static class StartRecordEvent {
        public String systemName = START_TABLE;
        public String pairId;
        public String controlDeviceCode;
        public String controlOsType;
        public String controlledDeviceCode;
        public String controlledOsType;
        public int controlType;
        public String code;
        public String msg;
        public long connected_time;
        public String dt;
        public int linkPwdType;
        public int thirdType;
        public String component;
        public String version;
        public String cid;
        public int test;
    }

    @SuppressWarnings("unused")
    private static class EndRecordEvent {
        public String systemName = END_TABLE;
        public String dt;
        public String pairId;
        public String controlDeviceCode;
        public String controlOsType;
        public String controlledDeviceCode;
        public String controlledOsType;
        public int controlType;
        public String code;
        public String msg;
        public long total_duration;
        public int thirdType;
        public String component;
        public int endType;
        public String version;
        public String cid;
        public int test;
    }

    private static final String START_TABLE = "open_mi_xun_remote_control";
    private static final String END_TABLE = "open_mi_xun_remote_control_end";

    private static final String COMPONENT_ANDROID = "10";
    private static final String OS_ANDROID = "Android";

    private RemoteControlSessionEvent() {
    }

    /**
     * params must be non-null, but any of its string fields may be null: those become "" through
     * safe, or "Android" for the two OS types.
     */
    public static void sendStart(StartParams params) {
        StartRecordEvent event = new StartRecordEvent();
        event.pairId = safe(params.pairId);
        event.controlDeviceCode = safe(params.controlDeviceCode);
        event.controlOsType = normalizeOs(params.controlOsType);
        event.controlledDeviceCode = safe(params.controlledDeviceCode);
        event.controlledOsType = normalizeOs(params.controlledOsType);
        event.controlType = params.controlType;
        event.code = safe(params.code);
        event.msg = safe(params.msg);
        // A negative connectedTime is recorded as 0, so -5 becomes 0; zero and positive values
        // pass through unchanged.
        event.connected_time = Math.max(0L, params.connectedTime);
        event.dt = formatDate();
        event.linkPwdType = params.linkPwdType;
        // In records built here, thirdType and test are always 0 and component is always "10".
        event.thirdType = 0;
        event.component = COMPONENT_ANDROID;
        event.version = AppUtil.getVer();
        event.cid = safe(params.cid);
        event.test = 0;
        postEvent(event);
    }

    public static void sendEnd(EndParams params) {
        EndRecordEvent event = new EndRecordEvent();
        event.dt = formatDate();
        event.pairId = safe(params.pairId);
        event.controlDeviceCode = safe(params.controlDeviceCode);
        event.controlOsType = normalizeOs(params.controlOsType);
        event.controlledDeviceCode = safe(params.controlledDeviceCode);
        event.controlledOsType = normalizeOs(params.controlledOsType);
        event.controlType = params.controlType;
        event.code = safe(params.code);
        event.msg = safe(params.msg);
        event.total_duration = Math.max(0L, params.totalDuration);
        event.thirdType = 0;
        event.component = COMPONENT_ANDROID;
        event.endType = params.endType;
        event.version = AppUtil.getVer();
        event.cid = safe(params.cid);
        event.test = 0;
        postEvent(event);
    }

    /**
     * Returns today's date as eight digits, year then month then day, in the device's default time
     * zone. A new SimpleDateFormat per call avoids sharing that non-thread-safe class across
     * threads, and Locale.US keeps the digits ASCII.
     */
    private static String formatDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return format.format(new Date());
    }

    /**
     * Null or empty input counts as Android. Otherwise matching ignores case and surrounding
     * spaces: " iOS " gives "IOS", "WINDOWS" gives "Windows", and an unknown value comes back
     * trimmed, so "linux " gives "linux". A blank string such as "  " is not empty before
     * trimming, so it returns "" instead of "Android".
     */
    private static String normalizeOs(String osType) {
        if (osType == null || osType.isEmpty()) {
            return OS_ANDROID;
        }
        String value = osType.trim();
        if ("ios".equalsIgnoreCase(value)) {
            return "IOS";
        } else if ("windows".equalsIgnoreCase(value)) {
            return "Windows";
        } else if ("android".equalsIgnoreCase(value)) {
            return OS_ANDROID;
        }
        return value;
    }

    /**
     * Maps null to "" so records never carry null strings; non-null values, blank ones included,
     * pass through unchanged.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static void postEvent(Object event) {
        // No-op: the event is not sent anywhere.
    }
}
