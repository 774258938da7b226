package com.ys7.saas.common.core.event;

/**
 * A verification code entered for the pending login.
 */
public class AuthCodeEvent {
    public final String code;

    public AuthCodeEvent(String code) {
        this.code = code;
    }
}
