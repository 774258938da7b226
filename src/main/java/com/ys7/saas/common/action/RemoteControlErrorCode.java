package com.ys7.saas.common.action;

/**
 * 错误码
 */
public class RemoteControlErrorCode {
    //连接成功
    public static final int ERROR_CODE_CONNECT_SUCCESS = 0;
    //没有配对
    public static final int ERROR_CODE_NO_PAIR_ID = 1;
    //密码无效
    public static final int ERROR_CODE_PASSWORD_INVALID = 2;
    //已经配过对了
    public static final int ERROR_CODE_ALREADY_PAIRED = 3;
    //操作token失败
    public static final int ERROR_CODE_TOKEN = 4;
    //操作openapi失败
    public static final int ERROR_CODE_OPENAPI = 5;
    //等待注册响应超时
    public static final int ERROR_CODE_UPSIDE_REGISTER_TIMEOUT = 6;
    //client等待被注册超时
    public static final int ERROR_CODE_DOWNSIDE_REGISTER_TIMEOUT = 7;
    //调用openapi超时
    public static final int ERROR_CODE_OPENAPI_TIMEOUT = 8;
    //http 400请求参数错误
    public static final int ERROR_CODE_HTTP_400 = 400;
    //http 500
    public static final int ERROR_CODE_HTTP_500 = 500;
    //未授权无权控制该设备
    public static final int ERROR_CODE_NOT_ALLOWED = 1001;
    //客户端注册失败
    public static final int ERROR_CODE_CLIENT_REGISTER_FAILURE = 40000;
    //未注册导致客户端不在线
    public static final int ERROR_CODE_CLIENT_NOT_REGISTERED = 40001;
    //客户端已注册未在线导致拒绝连接
    public static final int ERROR_CODE_CLIENT_NOT_ONLINE = 40002;
    //拒绝该设备发过来的远程连接/设置请求(黑名单)
    public static final int ERROR_CODE_CLIENT_SETTING_REFUSE = 40003;
    //该客户端正在被控制
    public static final int ERROR_CODE_IN_CONTROL_PROCESS = 40005;
    //该账号无访问权限(Android受控端功能)
    public static final int ERROR_CODE_PERMISSION_NOT_GRANTED = 40006;
    //配对失败(Android受控端功能)
    public static final int ERROR_CODE_CLIENT_PAIR_FAILED = 40007;
    //拒绝配对(Windows受控端功能)
    public static final int ERROR_CODE_SOCK_SESSION_REFUSE = 4007;
    //未授权无法控制该设备
    public static final int ERROR_CODE_NOT_ALLOWED_TO_CONTROL = 1001;
    //客户端当前拒绝配对
    public static final int ERROR_CODE_NO_AUTH_REJECTED = 99;
    //无法处理的错误
    public static final int ERROR_CODE_CLIENT_COMMON_FAILURE = 41000;

}
