package com.ys7.saas.common.core.router.flutter.event;

/**
 * 说明：视频监控组的事件
 */
public class VideoMonitorGroupEvent {
    //点击监控组中设备的序列号
    public String serial;
    //点击监控组的名称
    public String name;
}
