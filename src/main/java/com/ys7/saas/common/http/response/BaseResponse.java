package com.ys7.saas.common.http.response;

/**
 * 接口返回数据的通用外层：code、msg 和 data。
 * code is text, and "200" is the only success value; any other code, or none, is a failure.
 */
public class BaseResponse<T> {
    public String code;
    public String msg;
    public T data;

    public boolean succeed() {
        return "200".equals(code);
    }
}
