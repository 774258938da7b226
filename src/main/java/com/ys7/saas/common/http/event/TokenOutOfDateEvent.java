package com.ys7.saas.common.http.event;

/**
 * The login has expired and could not be refreshed. msg is the server's message, or null when
 * there is none.
 */
public class TokenOutOfDateEvent {
    public final String msg;

    public TokenOutOfDateEvent() {
        this(null);
    }

    public TokenOutOfDateEvent(String msg) {
        this.msg = msg;
    }
}
