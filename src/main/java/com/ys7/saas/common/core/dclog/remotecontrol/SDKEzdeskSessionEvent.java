/*
 * Holds one SDK session report for the ezdesk_session system. The constructor stamps the inherited
 * fields, and callers fill the error code, times, byte counts and frame count through setters. The
 * inherited send methods then serialize every field through Gson, writing an unset string as null
 * and an unset int as 0.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.BaseEvent;

/**
 * Field names here must differ from those in BaseEvent, because Gson refuses to serialize a class
 * where a subclass field and a superclass field share a JSON name.
 */
public class SDKEzdeskSessionEvent extends BaseEvent {

    /**
     * Because this field is static, Gson does not write it; the value reaches the JSON only as
     * systemName.
     */
    private static final String DC_LOG_SYSTEM_NAME = "ezdesk_session";
    /**
     * 配对ID
     */
    private String pairId;

    /**
     * side is sent as whatever int was set, 0 by default.
     */
    private int side;

    /**
     * 错误代码
     */
    private int errorCode;
    /**
     * 码流类型
     */
    private String type;
    /**
     * sdk会话在端侧启动时间
     */
    private String startTime;
    /**
     * sdk会话在端侧停止时间
     */
    private String stopTime;
    /**
     * 行为报告ID
     */
    private String tid;
    /**
     * 端侧至云端事件报送时间
     */
    private String date;
    /**
     * 客户端版本
     */
    private String clientVersion;
    /**
     * 上行字节数
     */
    private int upsideBytes;
    /**
     * 下行字节数
     */
    private int downsideBytes;
    /**
     * 视频帧数
     */
    private int videoFrameCount;

    public SDKEzdeskSessionEvent() {
        super(DC_LOG_SYSTEM_NAME);
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDate() {
        return date;
    }

    public int getDownsideBytes() {
        return downsideBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPairId() {
        return pairId;
    }

    public int getSide() {
        return side;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public int getUpsideBytes() {
        return upsideBytes;
    }

    public int getVideoFrameCount() {
        return videoFrameCount;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownsideBytes(int downsideBytes) {
        this.downsideBytes = downsideBytes;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * startTime and stopTime are free-form strings stored as given; nothing here checks their
     * format or that the stop time follows the start time.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpsideBytes(int upsideBytes) {
        this.upsideBytes = upsideBytes;
    }

    /**
     * Like the byte counts, videoFrameCount is an int and tops out at 2147483647.
     */
    public void setVideoFrameCount(int videoFrameCount) {
        this.videoFrameCount = videoFrameCount;
    }
}
