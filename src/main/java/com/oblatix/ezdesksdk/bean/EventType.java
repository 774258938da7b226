package com.oblatix.ezdesksdk.bean;

public enum EventType {
    START_STREAM(1),
    STOP_STREAM(2),
    FORCE_KEYFRAME(3),
    MONITOR_INDEX(4),
    DISPLAY_MODE(5),
    QOS_MODE(6),
    VIDEO_ABR(7),
    LAST_PAGE(8),
    HOME_PAGE(9),
    TASK_MANAGER(10),
    LOCK_SCREEN(11),
    REBOOT(12),
    SHUTDOWN(13),
    // 未知
    UNKNOWN(0);

    public final int value;

    EventType(int value) {
        this.value = value;
    }

    /**
     * Linear search over all constants; any unmatched value yields UNKNOWN, as does 0. Values must
     * stay unique, since the first match wins.
     */
    public static EventType getEventType(int value){
        for (EventType eventType : values()) {
            if (eventType.value == value) {
                return eventType;
            }
        }
        return UNKNOWN;
    }
}
