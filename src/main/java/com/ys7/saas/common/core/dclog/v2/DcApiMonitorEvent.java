package com.ys7.saas.common.core.dclog.v2;

import com.ys7.saas.common.core.dclog.BaseEvent;

/**
 * One HTTP call's result: the requested url, the response code and an optional message.
 */
public class DcApiMonitorEvent extends BaseEvent {

    private static final String DC_LOG_SYSTEM_NAME = "app_api_monitor";

    private String path;
    private String code;
    private String msg;

    public DcApiMonitorEvent(String path, String code, String msg) {
        super(DC_LOG_SYSTEM_NAME);
        this.path = path;
        this.code = code;
        this.msg = msg;
    }

    public static DcApiMonitorEvent getDcApiMonitorEvent(String path, String code, String msg) {
        return new DcApiMonitorEvent(path, code, msg);
    }
}
