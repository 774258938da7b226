package com.oblatix.ezdesksdk.bean;

import com.oblatix.ezdesksdk.EzDeskApi;

/**
 * description ：被控侧配置参数
 */
public class UpsideParam {
    /**
     * Public fields are read as set; unset callbacks cb1 to cb11 and strings stay null, and
     * numbers stay 0.
     */
    public String appId;
    public String token;
    public String password;
    public String customId;
    public EzDeskApi.RegisterCallback cb1;
    public EzDeskApi.PairCallback cb2;
    public EzDeskApi.PeerQuitCallback cb3;
    public EzDeskApi.PeerTimeoutCallback cb4;
    public EzDeskApi.MessageCallback cb5;
    public EzDeskApi.ChatCallback cb6;
    public EzDeskApi.EventCallback cb7;
    public EzDeskApi.KeyboardCallback cb8;
    public EzDeskApi.MouseCallback cb9;
    public EzDeskApi.StringCallback cb10;
    public EzDeskApi.ClipboardCallback cb11;
    public String platformUrl;
    public Object userData;
    public String logPath;
    public int language;
    public String filePath;

    // vtm信息
    public VtmParam vtmInfo;

    /**
     * Covers the string fields, language and vtmInfo; callbacks and userData are left out, and a
     * null vtmInfo prints as "null".
     */
    @Override
    public String toString() {
        return "UpsideParam{" +
                "appId='" + appId + '\'' +
                ", token='" + token + '\'' +
                ", password='" + password + '\'' +
                ", customId='" + customId + '\'' +
                ", platformUrl='" + platformUrl + '\'' +
                ", logPath='" + logPath + '\'' +
                ", filePath='" + filePath + '\'' +
                ", language=" + language +
                ", vtmInfo=" + vtmInfo +
                '}';
    }
}
