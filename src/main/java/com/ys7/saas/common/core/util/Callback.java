/*
 * Result callback with no data: either onSuccess or onFail.
 */
package com.ys7.saas.common.core.util;

/**
 * 成功或者失败的回调
 */
public interface Callback {

    void onSuccess();

    void onFail();
}
