/*
 * Server error codes kept in one interface, whose fields are implicitly public static final. Codes
 * are split between String and int constants, so each must be compared with a response value of
 * the matching type; a String code never equals a boxed int. The comments group them into device,
 * account and open-authorization auto-registration codes.
 */
package com.ys7.saas.common.core.constants;

public interface ResponseCode {
    public static final String ERR_DEVICE_ERROR = "saas-8888";
    public static final String ERR_DEVICE_VERIFY_CODE = "20010";
    public static final String ERR_DEVICE_ADDED = "20017";
    public static final String ERR_DEVICE_ADD_OFFLINE = "20007";
    /**
     * 未联网且未添加
     */
    public static final String ERR_DEVICE_ADD_OFFLINE_AND_NO_ADD = "20023";
    /**
     * 序列号达到上限
     */
    public static final String ERR_DEVICE_ADD_LIMIT = "60045";
    public static final String ERR_DEVICE_HIGH_RISK = "60058";

    /**
     * Separate from ERR_DEVICE_ERROR: only an exact string match counts, so the prefixed form is
     * not this code.
     */
    public static final String ERR_ACCOUNT_WRONG = "8888";
    public static final String ERR_ACCOUNT_NOT_AUTH = "50008";
    public static final String ERR_ACCOUNT_EXPIRED = "20028";
    public static final String ERR_BLOCKED = "111";

    public static final String ERR_DEVICE_NOT_AUTH = "60026";
    public static final String ERR_ORG_NOT_AUTH = "60035";

    /**
     * From here, codes are ints, interleaved with String constants such as ERR_DEVICE_SEARCH_NVR
     * and ERR_DEVICE_VERIFY_NEED_MODIFY, so check each constant's type before comparing.
     */
    public static final int ERR_ACCOUNT_VALIDATE = 60101;
    public static final int ERR_ACCOUNT_EXCEEDED_LIMIT = 60102;
    public static final int ERR_ACCOUNT_WRONG1 = 60108;
    public static final int ERR_PASSWORD_LIMIT = 60106;
    public static final int ERR_ACCOUNT_LOCKED = 60107;
    /**
     * 输入图片验证码错误
     */
    public static final int ERR_ACCOUNT_PIC_CODE = 60111;
    public static final int ERR_ACCOUNT_PIC_CODE_ERR = 60110;
    public static final int ERR_ACCOUNT_PIC_CODE_ERR_1 = 60109;
    public static final String ERR_DEVICE_SEARCH_NVR = "60034";
    public static final String ERR_DEVICE_VERIFY_NEED_MODIFY = "60066";
    public static final int ERR_ACCOUNT_GET_VERIFY_CODE_ERROR = 60037;
    public static final int ERR_ACCOUNT_GET_VERIFY_CODE_TOO_MANY_TIMES = 60028;

    /**
     * 账号注销错误
     */
    public static final int ERR_ACCOUNT_CANCELLATION_FAIL = 60201;
    /**
     * 设备数量超过限制
     */
    public static final int ERR_ACCOUNT_DEVICES_LIMIT = 60400;
    /**
     * 没有授权绑定设备
     */
    public static final int ERR_ACCOUNT_NO_AUTH_DEVICE = 60401;
    /**
     * 登录太频繁
     */
    public static final int ERR_ACCOUNT_TOO_FREQUENT = 60402;

    //自动注册开放授权错误码
    /**
     * 全局参数错误
     */
    public static final String ERR_OPEN_AUTH_PARAMS_ERROR = "1007";
    /**
     * 签名不正确
     */
    public static final String ERR_OPEN_AUTH_SIGN_ERROR = "1006";
    /**
     * 账号未录入
     */
    public static final String ERR_OPEN_AUTH_ACCOUNT_WRONG = "1001";
    /**
     * 账号密码错误
     */
    public static final String ERR_OPEN_AUTH_PASSWORD_WRONG= "1002";
    /**
     * 验证码错误
     */
    public static final String ERR_OPEN_AUTH_CODE_WRONG = "1003";
    /**
     * 账号被锁
     */
    public static final String ERR_OPEN_AUTH_ACCOUNT_LOCKED = "1004";
    /**
     * 账号连续输错太多次锁定
     */
    public static final String ERR_OPEN_AUTH_ACCOUNT_LIMIT = "1005";
    /**
     * Completes the contiguous 1001–1008 run of open-authorization codes; 1025 below stands apart
     * from it.
     */
    public static final String ERR_OPEN_AUTH_NO_AUTH = "1008";

    /**
     * 无此权限
     */
    public static final String ERR_OPEN_AUTH_NO_PEERMISSION = "1025";

}
