/*
 * Holds a remote-control device's id, code, name, password and an optional TemporaryPassword. The
 * password is kept only in encrypted form. setPassword encrypts it with the class key through
 * AESUtil, and getPassword decrypts it on every call, so both go through the same key.
 */
package com.ys7.saas.tools.socket;

import com.ys7.saas.tools.AESUtil;

public class RemoteControlDeviceInfoLocal {
    public static final String AES_KEY = "<AES_KEY>";

    private String deviceId;
    private String deviceCode;
    private String deviceName;
    /**
     * Holds the ciphertext from AESUtil.encrypt; it is null until setPassword is called.
     */
    private String encryptedPassword;
    private TemporaryPassword temporaryPassword;

    public RemoteControlDeviceInfoLocal(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getPassword() {
        return AESUtil.decrypt(encryptedPassword, AES_KEY);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setPassword(String password) {
        this.encryptedPassword = AESUtil.encrypt(password, AES_KEY);
    }

    public TemporaryPassword getTemporaryPassword() {
        return temporaryPassword;
    }

    public void setTemporaryPassword(TemporaryPassword temporaryPassword) {
        this.temporaryPassword = temporaryPassword;
    }
}
