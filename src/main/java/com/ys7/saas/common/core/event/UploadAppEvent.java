package com.ys7.saas.common.core.event;

/**
 * Download progress of the app update, from 0 to 100.
 */
public class UploadAppEvent {
    public final int progress;

    public UploadAppEvent(int progress) {
        this.progress = progress;
    }
}
