/*
 * Mutable holder for the details of one remote control request: the target code, the requesting
 * device and user, passwords and an int control type. WebSocketRemoteControlReqAction and
 * WebSocketRemoteControlReqCancelAction carry it as customContent, and
 * RemoteControlCustomContentActionNoAuth extends it with one flag.
 */
package com.ys7.saas.common.action;

public class RemoteControlCustomContentAction {
    private String deviceCode;
    private String hostname;
    private String headerUrl;
    private String username;
    private String platform;
    /**
     * Unlike the other String fields, which start as null, fullPhoneNumber starts as an empty
     * string.
     */
    private String fullPhoneNumber = "";
    private String targetCode;
    private String password;
    private String tempPassword;
    /**
     * An int that stays 0 until setControlType is called, whereas RemoteControlStartParam keeps
     * its control type as a String.
     */
    private int controlType;

    public int getControlType() {
        return controlType;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getFullPhoneNumber() {
        return fullPhoneNumber;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPassword() {
        return password;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public String getTempPassword() {
        return tempPassword;
    }

    public String getUsername() {
        return username;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setFullPhoneNumber(String fullPhoneNumber) {
        this.fullPhoneNumber = fullPhoneNumber;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public void setTempPassword(String tempPassword) {
        this.tempPassword = tempPassword;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The label reads ControlRequest, not the class name. tempPassword is printed without quotes,
     * and password and fullPhoneNumber are left out, so those two never appear in this text.
     */
    @Override
    public String toString() {
        return "ControlRequest{" +
                "targetCode='" + targetCode + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", headerUrl='" + headerUrl + '\'' +
                ", username='" + username + '\'' +
                ", hostname='" + hostname + '\'' +
                ", platform='" + platform + '\'' +
                ", controlType=" + controlType +
                ", tempPassword=" + tempPassword +
                '}';
    }
}
