package com.ys7.saas.common.core.gray;

/**
 * The gray configs the app queries; key is the server's gray type.
 */
public enum GrayConfigType {
    /**
     * 日志拉取开关
     */
    LOG_PULL_SWITCH(1);

    public final int key;

    GrayConfigType(int key) {
        this.key = key;
    }
}
