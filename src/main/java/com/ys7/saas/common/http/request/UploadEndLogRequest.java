/*
 * Request body fields for an end-of-session log upload: the pid, the control and controlled device
 * codes, and a log type, on top of whatever BaseRequest provides.
 */
package com.ys7.saas.common.http.request;

public class UploadEndLogRequest extends BaseRequest {
    private String pid;
    private String controlDeviceCode;//控制端设备序列号
    private String controlledDeviceCode;//被控端设备序列号
    /**
     * An int, so it reads 0 until setLogType is called.
     */
    private int logType;

    public String getControlDeviceCode() {
        return controlDeviceCode;
    }

    public String getControlledDeviceCode() {
        return controlledDeviceCode;
    }

    public int getLogType() {
        return logType;
    }

    public String getPid() {
        return pid;
    }

    public void setControlDeviceCode(String controlDeviceCode) {
        this.controlDeviceCode = controlDeviceCode;
    }

    public void setControlledDeviceCode(String controlledDeviceCode) {
        this.controlledDeviceCode = controlledDeviceCode;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
