package com.oblatix.ezdesksdk.bean;

/**
 * 显示质量（清晰度），code 与引擎的清晰度下标一致
 */
public enum DisplayQualityType {
    EZDESK_SD(0, "标清"),
    EZDESK_HD(1, "高清"),
    EZDESK_UHD(2, "超清");

    private final int code;
    private final String description;

    DisplayQualityType(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
