package com.ys7.saas.common.http.response;

/**
 * A refusal by the server, carrying its code and message: getErrorCode() gives the code and
 * getMessage() the message.
 */
public class BusinessException extends RuntimeException {
    private final int errorCode;

    public BusinessException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
