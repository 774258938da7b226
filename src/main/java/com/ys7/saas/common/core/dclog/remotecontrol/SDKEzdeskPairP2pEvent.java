/*
 * Holds one pairing report for the ezdesk_pair_p2p system. The constructor sets systemName and the
 * inherited device fields, callers fill the remaining fields through setters, and the inherited
 * obtainEvent or obtainEventDelayed sends the object. Gson serializes the fields directly, so an
 * unset string appears as null and an unset int as 0.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.BaseEvent;

public class SDKEzdeskPairP2pEvent extends BaseEvent {

    /**
     * Because this field is static, Gson skips it; the value reaches the JSON only through the
     * inherited systemName.
     */
    private static final String DC_LOG_SYSTEM_NAME = "ezdesk_pair_p2p";
    /**
     * 配对ID
     */
    private String pairId;

    /**
     * side is sent as whatever int the caller sets, or 0 if it is never set; nothing here
     * restricts its values.
     */
    private int side;

    /**
     * 传输协议
     */
    private int protocol;
    /**
     * 打洞cost
     */
    private int punchCost;
    /**
     * 打洞报告ID
     */
    private String punchTid;
    /**
     * 本地地址
     */
    private String selfLocalIp;
    /**
     * 映射地址
     */
    private String selfNatIp;
    /**
     * 对端本地地址
     */
    private String peerLocalIp;
    /**
     * 对端映射地址
     */
    private String peerNatIp;
    /**
     * 优选码流地址
     */
    private String pickIp;
    /**
     * 打洞结果
     */
    private int punchRet;
    /**
     * 配对结果
     */
    private int pairRet;
    /**
     * pair cost
     */
    private int pairCost;
    /**
     * 行为报告ID
     */
    private String tid;
    /**
     * 端侧至云端事件报送时间
     */
    private String date;
    /**
     * 类型
     */
    private String type;
    /**
     * 客户端版本
     */
    private String clientVersion;
    /**
     * 上行包字节数
     */
    private int upsideBytes;
    /**
     * 下行包字节数
     */
    private int downsideBytes;

    /**
     * The inherited time is stamped here, at construction, while date stays null until setDate is
     * called; both are sent, so they can differ.
     */
    public SDKEzdeskPairP2pEvent() {
        super(DC_LOG_SYSTEM_NAME);
    }

    /**
     * These getters and setters only read and write fields. Gson does not call them, so logic
     * added here would not change the JSON.
     */
    public String getClientVersion() {
        return clientVersion;
    }

    public String getDate() {
        return date;
    }

    public int getDownsideBytes() {
        return downsideBytes;
    }

    public int getPairCost() {
        return pairCost;
    }

    public String getPairId() {
        return pairId;
    }

    public int getPairRet() {
        return pairRet;
    }

    public String getPeerLocalIp() {
        return peerLocalIp;
    }

    public String getPeerNatIp() {
        return peerNatIp;
    }

    public String getPickIp() {
        return pickIp;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getPunchCost() {
        return punchCost;
    }

    public int getPunchRet() {
        return punchRet;
    }

    public String getPunchTid() {
        return punchTid;
    }

    public String getSelfLocalIp() {
        return selfLocalIp;
    }

    public String getSelfNatIp() {
        return selfNatIp;
    }

    public int getSide() {
        return side;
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

    /**
     * The setters do no validation: null or empty strings are stored and sent as they are.
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Byte counts are ints, so the largest value is 2147483647; a larger long count has to be
     * narrowed before this call.
     */
    public void setDownsideBytes(int downsideBytes) {
        this.downsideBytes = downsideBytes;
    }

    public void setPairCost(int pairCost) {
        this.pairCost = pairCost;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public void setPairRet(int pairRet) {
        this.pairRet = pairRet;
    }

    public void setPeerLocalIp(String peerLocalIp) {
        this.peerLocalIp = peerLocalIp;
    }

    public void setPeerNatIp(String peerNatIp) {
        this.peerNatIp = peerNatIp;
    }

    public void setPickIp(String pickIp) {
        this.pickIp = pickIp;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setPunchCost(int punchCost) {
        this.punchCost = punchCost;
    }

    public void setPunchRet(int punchRet) {
        this.punchRet = punchRet;
    }

    public void setPunchTid(String punchTid) {
        this.punchTid = punchTid;
    }

    public void setSelfLocalIp(String selfLocalIp) {
        this.selfLocalIp = selfLocalIp;
    }

    public void setSelfNatIp(String selfNatIp) {
        this.selfNatIp = selfNatIp;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * tid and punchTid are separate fields, and setting one does not fill the other.
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpsideBytes(int upsideBytes) {
        this.upsideBytes = upsideBytes;
    }
}
