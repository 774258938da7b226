package com.ys7.saas.common.core.event;

/**
 * Asks the foreground screen to request the install-unknown-apps permission, with title as the
 * dialog's message.
 */
public class RequestInstallPermissionEvent {
    public final String title;

    public RequestInstallPermissionEvent(String title) {
        this.title = title;
    }
}
