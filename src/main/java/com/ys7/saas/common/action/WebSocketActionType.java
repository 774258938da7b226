/*
 * Names the serverType strings used on the WebSocket: register, remote control request, cancel and
 * response, notice, heartbeat and device report.
 */
package com.ys7.saas.common.action;

/**
 * The message classes set the same strings as literals in their field initializers rather than
 * reading these constants, so changing a value here does not change what those classes send.
 */
public class WebSocketActionType {

    /**
     * 注册请求
     */
    public static final String ACTION_TYPE_REQ_REGISTER = "register_req";
    /**
     * 注册响应
     */
    public static final String ACTION_TYPE_RESP_REGISTER = "register_resp";
    /**
     * 远程控制请求
     */
    public static final String ACTION_TYPE_REQ_REMOTE_CONTROL = "remote_control_req";
    /**
     * 远程控制取消请求
     */
    public static final String ACTION_TYPE_REQ_REMOTE_CONTROL_CANCEL = "remote_control_cancel_req";
    /**
     * 远程控制响应
     */
    public static final String ACTION_TYPE_RESP_REMOTE_CONTROL = "remote_control_resp";
    /**
     * 远程提示通知请求
     */
    public static final String ACTION_TYPE_REQ_NOTICE = "remote_notice_req";
    /**
     * 心跳请求
     */
    public static final String ACTION_TYPE_REQ_HEART = "idle";
    /**
     * 心跳响应
     */
    public static final String ACTION_TYPE_RESP_HEART = "idle_resp";
    /**
     * 设备信息上报请求
     */
    public static final String ACTION_TYPE_REQ_DEVICE_REPORT = "device_report_req";

}
