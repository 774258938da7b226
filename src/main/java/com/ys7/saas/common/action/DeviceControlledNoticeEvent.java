/*
 * Event object carrying the code and name of a controlled device plus an integer type, all given
 * to the constructor and changeable through setters afterwards.
 */
package com.ys7.saas.common.action;

//远程控制workbench开始控制
public class DeviceControlledNoticeEvent {
    private String controlledDeviceCode = "";

    private String controlledDeviceName = "";

    /**
     * Field initializers run before this body wherever they sit in the class, so the arguments
     * always replace the "" and 1 defaults, null arguments included.
     */
    public DeviceControlledNoticeEvent(String controlledDeviceCode,String controlledDeviceName,int type) {
        this.controlledDeviceCode = controlledDeviceCode;
        this.controlledDeviceName = controlledDeviceName;
        this.type = type;
    }

    private int type = 1;

    public String getControlledDeviceCode() {
        return controlledDeviceCode;
    }

    public String getControlledDeviceName() {
        return controlledDeviceName;
    }

    public int getType() {
        return type;
    }

    public void setControlledDeviceCode(String controlledDeviceCode) {
        this.controlledDeviceCode = controlledDeviceCode;
    }

    public void setControlledDeviceName(String controlledDeviceName) {
        this.controlledDeviceName = controlledDeviceName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
