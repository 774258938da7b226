package com.oblatix.ezdesksdk.bean;

import com.oblatix.ezdesksdk.EzDeskApi;

/**
 * description ：显示侧配置参数
 */
public class DownsideParam {
    /**
     * Public fields are read as set; any left unset stay null, 0 or false, including callbacks cb1
     * to cb7.
     */
    public String appId;
    public String token;
    public String customId;
    public String platformUrl;
    public EzDeskApi.PairCallback cb1;
    public EzDeskApi.PeerQuitCallback cb2;
    public EzDeskApi.PeerTimeoutCallback cb3;
    public EzDeskApi.QuitCallback cb4;
    public EzDeskApi.MessageCallback cb5;
    public EzDeskApi.ChatCallback cb6;
    public EzDeskApi.FrameCallback cb7;
    public Object userData;
    public String logPath;
    public int option;
    public int language;
    public String filePath;

    // vtm信息
    public VtmParam vtmInfo;

    public String pairId;

    public String password;
    public boolean enableP2p;
}
