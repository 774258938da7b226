package com.oblatix.ezdesksdk.bean;

import java.util.ArrayList;

/**
 * Plain holder for one monitor. mode_number is stored apart from modes, and nothing here keeps it
 * equal to modes.size().
 */
public class MonitorInfo {
    private int monitor_index, mode_number, current_mode_index, current_clarity_index;
    private String desktopPicUrl;
    private ArrayList<DisplayModeInfo> modes;

    public int getCurrent_clarity_index() {
        return current_clarity_index;
    }

    public int getCurrent_mode_index() {
        return current_mode_index;
    }

    public String getDesktopPicUrl() {
        return desktopPicUrl;
    }

    public int getMode_number() {
        return mode_number;
    }

    /**
     * Returns the stored list itself, not a copy, and null if setModes was never called.
     */
    public ArrayList<DisplayModeInfo> getModes() {
        return modes;
    }

    public int getMonitor_index() {
        return monitor_index;
    }

    public void setCurrent_clarity_index(int current_clarity_index) {
        this.current_clarity_index = current_clarity_index;
    }

    public void setCurrent_mode_index(int current_mode_index) {
        this.current_mode_index = current_mode_index;
    }

    public void setDesktopPicUrl(String desktopPicUrl) {
        this.desktopPicUrl = desktopPicUrl;
    }

    public void setMode_number(int mode_number) {
        this.mode_number = mode_number;
    }

    public void setModes(ArrayList<DisplayModeInfo> modes) {
        this.modes = modes;
    }

    public void setMonitor_index(int monitor_index) {
        this.monitor_index = monitor_index;
    }
}
