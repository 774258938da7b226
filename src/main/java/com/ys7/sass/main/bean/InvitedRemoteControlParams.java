/*
 * Holds the device code and password for an invited remote-control session as a mutable pair, set
 * together by the constructor and readable or replaceable one at a time.
 */
package com.ys7.sass.main.bean;

public class InvitedRemoteControlParams {

    private String deviceCode;
    private String password;

    public InvitedRemoteControlParams(String deviceCode, String password) {
        this.deviceCode = deviceCode;
        this.password = password;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getPassword() {
        return password;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
