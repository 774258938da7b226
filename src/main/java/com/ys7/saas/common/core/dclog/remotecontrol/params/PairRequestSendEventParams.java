/*
 * Holds only the master and controlled device codes exactly as passed in; it reads no shared state
 * and carries no pair id.
 */
package com.ys7.saas.common.core.dclog.remotecontrol.params;

public class PairRequestSendEventParams {
    private String masterDeviceCode = "";
    private String controlledDeviceCode = "";

    public PairRequestSendEventParams(String masterDeviceCode, String controlledDeviceCode) {
        this.masterDeviceCode = masterDeviceCode;
        this.controlledDeviceCode = controlledDeviceCode;
    }
}
