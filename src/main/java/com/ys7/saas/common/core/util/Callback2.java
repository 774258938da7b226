/*
 * Result callback whose failure carries an int error code.
 */
package com.ys7.saas.common.core.util;

/**
 * 成功或者失败的回调，失败时带错误码
 */
public interface Callback2 {

    void onSuccess();

    void onFail(int errorCode);
}
