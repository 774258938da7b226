package com.ys7.saas.common.core.dclog.v2;

import com.ys7.saas.common.core.dclog.BaseEvent;

/**
 * App-wide moments: the process start, going to the background and a low-memory warning.
 */
public class DcSystemEvent extends BaseEvent {

    private static final String DC_LOG_SYSTEM_NAME = "app_system_event";

    public static final String EVENT_STARTUP = "startup";
    public static final String EVENT_APP_BACKGROUND = "app_background";
    public static final String EVENT_APP_MEMORY_WARNING = "app_memory_warning";

    private String event;

    public DcSystemEvent(String event) {
        super(DC_LOG_SYSTEM_NAME);
        this.event = event;
    }

    public static DcSystemEvent startupEvent() {
        return new DcSystemEvent(EVENT_STARTUP);
    }

    public static DcSystemEvent appBackgroundEvent() {
        return new DcSystemEvent(EVENT_APP_BACKGROUND);
    }

    public static DcSystemEvent appMemoryWarningEvent() {
        return new DcSystemEvent(EVENT_APP_MEMORY_WARNING);
    }
}
