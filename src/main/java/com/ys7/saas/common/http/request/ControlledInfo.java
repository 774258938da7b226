/*
 * Plain holder for the controlled side: the same fields as ControlInfo plus a password, each with
 * a getter and a setter. UploadStartLogRequest carries one as its controlled field.
 */
package com.ys7.saas.common.http.request;

public class ControlledInfo {
    private String deviceCode;
    private String headerUrl;
    private String hostname;
    /**
     * Stored and returned exactly as given by setPassword and getPassword. Like the other fields,
     * it is null until set.
     */
    private String password;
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

    public String getPassword() {
        return password;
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

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
