package com.ys7.saas.common.http.callback;

/**
 * Result of one request, reported exactly once: onSuccess with the value on success, onError with
 * a SaasError otherwise.
 */
public interface SaasCallback<T> {

    void onSuccess(T t);

    void onError(SaasError error);
}
