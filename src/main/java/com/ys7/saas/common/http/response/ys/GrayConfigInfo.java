/*
 * @Keep stops code shrinking from removing or renaming this class and its members, so serialized
 * names stay as declared. After construction only grayType can change, through its setter.
 */
package com.ys7.saas.common.http.response.ys;

import androidx.annotation.Keep;

/**
 * 一种灰度配置：类型和开关状态
 */
@Keep
public class GrayConfigInfo {
    private int grayType;
    private String switchStatus;
    private String extInfo;

    public GrayConfigInfo(int grayType, String switchStatus, String extInfo) {
        this.grayType = grayType;
        this.switchStatus = switchStatus;
        this.extInfo = extInfo;
    }

    public int getGrayType() {
        return grayType;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setGrayType(int grayType) {
        this.grayType = grayType;
    }
}
