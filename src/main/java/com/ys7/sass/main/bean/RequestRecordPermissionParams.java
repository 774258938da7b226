/*
 * Carries the remote-controlled record-permission request together with whether control is
 * starting.
 */
package com.ys7.sass.main.bean;

public class RequestRecordPermissionParams {

    public static final String ACTION_REQUEST_RECORD_PERMISSION = "ACTION_REMOTE_CONTROLLED_REQUEST_RECORD_PERMISSION";

    /**
     * The action always starts as the fixed constant, and the class offers no way to change it.
     */
    private String action = ACTION_REQUEST_RECORD_PERMISSION;
    private boolean isControlStart = false;

    public RequestRecordPermissionParams(boolean isControlStart) {
        this.isControlStart = isControlStart;
    }

    public boolean isControlStart() {
        return isControlStart;
    }

    public void setControlStart(boolean controlStart) {
        isControlStart = controlStart;
    }
}
