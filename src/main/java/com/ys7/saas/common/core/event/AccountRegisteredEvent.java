package com.ys7.saas.common.core.event;

/**
 * A new account has been registered; its credentials are used to log in at once.
 */
public class AccountRegisteredEvent {
    public final String username;
    public final String password;

    public AccountRegisteredEvent(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
