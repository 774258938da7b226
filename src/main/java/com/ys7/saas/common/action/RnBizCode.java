/*
 * Constants for the outcome of a remote control request and for actions sent to a remote computer.
 * Outcome codes are ints from 1000 to 1009, with 1006 absent; action codes are the Strings "1" to
 * "4", for reboot, shut down, turn off the screen and refresh the list.
 */
package com.ys7.saas.common.action;

/**
 * Compare outcome codes with == and action codes with equals, because the action codes are
 * Strings; the class is final, so it cannot be subclassed.
 */
public final class RnBizCode {

    /**
     * 远程控制请求-连接成功
     */
    public static final int RN_REMOTE_CONTROL_CONNECTED_SUCCESS = 1000;

    /**
     * 远程控制请求-设备不在线
     */
    public static final int RN_REMOTE_CONTROL_DEVICE_NOT_ONLINE = 1002;

    /**
     * 远程控制请求-设备远程控制未开启
     */
    public static final int RN_REMOTE_CONTROL_DEVICE_NOT_ALLOWED = 1003;

    /**
     * 远程控制请求-设备码无效
     */
    public static final int RN_REMOTE_CONTROL_DEVICE_CODE_INVALID = 1001;

    /**
     * 远程控制请求-通用错误码
     */
    public static final int RN_REMOTE_CONTROL_ERROR_COMMON = 1004;

    /**
     * 远程控制请求-安全密码不通过
     */
    public static final int RN_REMOTE_CONTROL_PASSWORD_REQUIRED = 1005;

    /**
     * 远程控制请求-拒绝远程控制
     */
    public static final int RN_REMOTE_CONTROL_REFUSED = 1007;

    /**
     * 远程控制请求-拒绝远程设置
     */
    public static final int RN_REMOTE_CONTROL_SETTING_REFUSED = 1008;

    /**
     * 正在控制中
     */
    public static final int RN_REMOTE_CONTROL_IS_CONTROLLING = 1009;

    /**
     * 电脑重启
     */
    public static final String RN_REMOTE_CONTROL_ACTION_REBOOT = "1";
    /**
     * 电脑关机
     */
    public static final String RN_REMOTE_CONTROL_ACTION_SHUT_DOWN = "2";
    /**
     * 熄灭屏幕
     */
    public static final String RN_REMOTE_CONTROL_ACTION_LOCK_SCREEN = "3";
    /**
     * 刷新列表
     */
    public static final String RN_REMOTE_CONTROL_ACTION_REFRESH = "4";
}
