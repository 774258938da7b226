/*
 * Carries just an error code and message as given, with no device or pair identifiers.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

public class SocketDisconnectEventParams {
    private String errorCode = "";
    private String errorMsg = "";

    public SocketDisconnectEventParams(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
