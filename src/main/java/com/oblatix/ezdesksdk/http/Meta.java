/*
 * Status block of a reply: an int code, a message string and an untyped moreInfo value.
 * ConferenceResponse.isSuccess compares the code with 200.
 */
package com.oblatix.ezdesksdk.http;

public class Meta {
    /**
     * Stays 0 when never set, which isSuccess treats as failure.
     */
    private int code;
    private String message;
    /**
     * Typed as Object, so callers must check its runtime type before casting.
     */
    private Object moreInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getMoreInfo() {
        return moreInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMoreInfo(Object moreInfo) {
        this.moreInfo = moreInfo;
    }

    @Override
    public String toString() {
        return "Meta{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", moreInfo=" + moreInfo +
                '}';
    }
}
