/*
 * Device report message: serverType starts as "device_report_req", and the remaining fields
 * describe the device, its operating system, client version, hardware, MAC address, host name and
 * a safe password, each set through its setter.
 */
package com.ys7.saas.common.action;

public class WebSocketReportDeviceReqAction {

    /**
     * Matches WebSocketActionType.ACTION_TYPE_REQ_DEVICE_REPORT as a literal, not as a reference
     * to that constant.
     */
    private String serverType = "device_report_req";
    /**
     * These fields have no initializer and start null, unlike the request classes whose Strings
     * start empty, so any field that is not set stays null in this message.
     */
    private String deviceCode;

    private String osType;

    private String osVersion;

    private String clientVersion;

    private String storageInfo;

    private String cpuInfo;

    private String systemBoardInfo;

    private String macAddress;

    private String safePassword;

    /**
     * Named hostName here but hostname in RemoteControlCustomContentAction, so under bean property
     * naming the two messages use different keys for a host name.
     */
    private String hostName;

    public String getClientVersion() {
        return clientVersion;
    }

    public String getCpuInfo() {
        return cpuInfo;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getHostName() {
        return hostName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getOsType() {
        return osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSafePassword() {
        return safePassword;
    }

    public String getServerType() {
        return serverType;
    }

    public String getStorageInfo() {
        return storageInfo;
    }

    public String getSystemBoardInfo() {
        return systemBoardInfo;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSafePassword(String safePassword) {
        this.safePassword = safePassword;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setStorageInfo(String storageInfo) {
        this.storageInfo = storageInfo;
    }

    public void setSystemBoardInfo(String systemBoardInfo) {
        this.systemBoardInfo = systemBoardInfo;
    }

}
