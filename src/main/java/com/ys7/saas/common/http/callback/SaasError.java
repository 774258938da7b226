package com.ys7.saas.common.http.callback;

/**
 * A failed request: either the server's code and message, or the exception of a stream failure.
 * The code is text and stays "0" when the server gave none, as for stream failures, so callers
 * that read it as a number can still parse it.
 */
public class SaasError {
    private String errorMessage;
    private String code = "0";
    private Throwable exception;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "SaasError{" +
                "errorMessage='" + errorMessage + '\'' +
                ", code='" + code + '\'' +
                ", exception=" + exception +
                '}';
    }
}
