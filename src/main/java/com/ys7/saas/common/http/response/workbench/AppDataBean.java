/*
 * appId is primitive, so a missing id reads as 0.
 */
package com.ys7.saas.common.http.response.workbench;

/**
 * 工作台应用
 */
public class AppDataBean {
    public long appId;
    public String appName;
}
