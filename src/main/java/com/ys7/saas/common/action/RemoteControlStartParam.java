/*
 * Parameters for starting remote control: the target code, its operation password, a control type
 * held as a String, and two flags.
 */
package com.ys7.saas.common.action;

public class RemoteControlStartParam {

    /**
     * needJump and needAuth start false, as boolean fields do, until their setters are called; the
     * String fields start null.
     */
    private boolean needJump;
    private String targetCode; //目标设备码
    private String password; // targetCode的设备操作密码
    private String controlType; //控制类型
    private boolean needAuth;

    public String getControlType() {
        return controlType;
    }

    public String getPassword() {
        return password;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public boolean isNeedAuth() {
        return needAuth;
    }

    public boolean isNeedJump() {
        return needJump;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public void setNeedJump(boolean needJump) {
        this.needJump = needJump;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }
}
