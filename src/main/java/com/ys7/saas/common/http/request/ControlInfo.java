/*
 * Plain holder for the controlling side's device code, header URL, hostname, platform and
 * username, with a setter and a getter for each. UploadStartLogRequest carries one as its control
 * field.
 */
package com.ys7.saas.common.http.request;

public class ControlInfo {
    /**
     * Each field stays null until its setter is called, and the getters return it unchanged.
     */
    private String deviceCode;
    private String headerUrl;
    private String hostname;
    private String platform;
    private String username;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUsername() {
        return username;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
