/*
 * Holds one pair-forward report from the remote-control SDK. SdkDcLogReportUtil builds it with
 * JsonUtils.fromJson when the SDK's JSON starts with the matching systemName prefix, then calls
 * the obtainEvent method it inherits from BaseEvent. Its fields record pairing and registering
 * results, their costs, and the upside and downside byte counts of the session. The accessors read
 * and write the fields directly.
 */
package com.ys7.saas.common.core.dclog.remotecontrol;

import com.ys7.saas.common.core.dclog.BaseEvent;

public class SDKPairForwardEvent extends BaseEvent {
    /**
     * Same name as in SdkDcLogReportUtil's EVENT_TYPE_PAIR_FORWARD prefix, which routes JSON to
     * this class; the two must change together or events would be routed here under one name and
     * tagged with another.
     */
    private static final String DC_LOG_SYSTEM_NAME = "ezdesk_pair_forward";
    private String clientVersion;
    private String date;
    /**
     * The byte counters are ints, so counts above Integer.MAX_VALUE (about 2.1 billion bytes)
     * cannot be held.
     */
    private int downsideBytes;
    private int pairCost;
    private String pairId;
    private int pairRet;
    private int protocol;
    private String rcsAddr;
    private int registerCost;
    private int registerRet;
    private int side;
    private String tid;
    private String type;
    private int upsideBytes;

    /**
     * Tags each instance with the fixed system name through BaseEvent's constructor.
     */
    public SDKPairForwardEvent() {
        super(DC_LOG_SYSTEM_NAME);
    }

    /**
     * The getters and setters below neither validate nor transform values.
     */
    public String getClientVersion() {
        return this.clientVersion;
    }

    public String getDate() {
        return this.date;
    }

    public int getDownsideBytes() {
        return this.downsideBytes;
    }

    public int getPairCost() {
        return this.pairCost;
    }

    public String getPairId() {
        return this.pairId;
    }

    public int getPairRet() {
        return this.pairRet;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public String getRcsAddr() {
        return this.rcsAddr;
    }

    public int getRegisterCost() {
        return this.registerCost;
    }

    public int getRegisterRet() {
        return this.registerRet;
    }

    public int getSide() {
        return this.side;
    }

    public String getTid() {
        return this.tid;
    }

    public String getType() {
        return this.type;
    }

    public int getUpsideBytes() {
        return this.upsideBytes;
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

    public void setPairCost(int pairCost) {
        this.pairCost = pairCost;
    }

    public void setPairId(String pairId) {
        this.pairId = pairId;
    }

    public void setPairRet(int pairRet) {
        this.pairRet = pairRet;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRcsAddr(String rcsAddr) {
        this.rcsAddr = rcsAddr;
    }

    public void setRegisterCost(int registerCost) {
        this.registerCost = registerCost;
    }

    public void setRegisterRet(int registerRet) {
        this.registerRet = registerRet;
    }

    public void setSide(int side) {
        this.side = side;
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
}
