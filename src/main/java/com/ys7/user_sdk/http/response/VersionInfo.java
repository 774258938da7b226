package com.ys7.user_sdk.http.response;

/**
 * 版本更新信息
 */
public class VersionInfo {
    public boolean hasNewVersion;
    public String ver;
    public String updateContent;
    public String packageUrl;
    /**
     * 1 means a forced update; anything else, including a missing value (0), lets the user cancel.
     */
    public int isForceUpdate;
}
