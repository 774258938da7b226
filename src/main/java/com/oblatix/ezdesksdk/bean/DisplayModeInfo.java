package com.oblatix.ezdesksdk.bean;

/**
 * One display mode of a monitor, as held in MonitorInfo.getModes(); every field stays 0 until its
 * setter is called.
 */
public class DisplayModeInfo {
    private int width, height, mode_index, refresh_rate;


    public int getHeight() {
        return height;
    }

    public int getMode_index() {
        return mode_index;
    }

    public int getRefresh_rate() {
        return refresh_rate;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMode_index(int mode_index) {
        this.mode_index = mode_index;
    }

    public void setRefresh_rate(int refresh_rate) {
        this.refresh_rate = refresh_rate;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
