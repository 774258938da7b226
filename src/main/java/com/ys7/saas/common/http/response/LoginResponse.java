package com.ys7.saas.common.http.response;

/**
 * 登录、注册、刷新令牌等账号接口的响应对象
 */
public class LoginResponse extends AccountBaseResponse<LoginInfo> {
}
