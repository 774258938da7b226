package com.ys7.saas.common.core.event;

/**
 * A sensitive app came to the foreground (isOpened) or left it.
 */
public class SensitiveAppOpenStatusEvent {
    public final boolean isOpened;

    public SensitiveAppOpenStatusEvent(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
