/*
 * Request body fields for a start-of-session log upload. It has the same pid, device codes and log
 * type as UploadEndLogRequest, plus a link type and nested ControlInfo and ControlledInfo objects
 * for the two sides. Each field has a plain getter and setter with no checks.
 */
package com.ys7.saas.common.http.request;

public class UploadStartLogRequest extends BaseRequest {
    /**
     * linkType and logType are ints and read 0 until they are set, while control and controlled
     * stay null until set.
     */
    private int linkType;
    private String pid;
    private String controlDeviceCode;//控制端设备序列号
    private String controlledDeviceCode;//被控端设备序列号

    private int logType;
    private ControlInfo control;
    private ControlledInfo controlled;

    public ControlInfo getControl() {
        return control;
    }

    public String getControlDeviceCode() {
        return controlDeviceCode;
    }

    public ControlledInfo getControlled() {
        return controlled;
    }

    public String getControlledDeviceCode() {
        return controlledDeviceCode;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getLogType() {
        return logType;
    }

    public String getPid() {
        return pid;
    }

    public void setControl(ControlInfo control) {
        this.control = control;
    }

    public void setControlDeviceCode(String controlDeviceCode) {
        this.controlDeviceCode = controlDeviceCode;
    }

    public void setControlled(ControlledInfo controlled) {
        this.controlled = controlled;
    }

    public void setControlledDeviceCode(String controlledDeviceCode) {
        this.controlledDeviceCode = controlledDeviceCode;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
