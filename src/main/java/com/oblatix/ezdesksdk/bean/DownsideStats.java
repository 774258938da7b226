package com.oblatix.ezdesksdk.bean;

public class DownsideStats {

    public int bitrateKbps; // 视频码率
    public int fps;         // 视频帧率
    public int linkType;    // 链路类型
    public int delayMs;     // 延迟
    public int rttMs;       // RTT
    public int jitterMs;    // 抖动
    public int lostratePercent; // 丢包率
    public enum LinkType {
        LINK_TYPE_UNKNOWN,
        LINK_TYPE_UDP_SERVER,
        LINK_TYPE_UDP_FORWARD,
        LINK_TYPE_UDP_P2P,
        LINK_TYPE_TCP_SERVER,
        LINK_TYPE_TCP_FORWARD
    }

    /**
     * Maps linkType by enum ordinal, so the constants must keep their listed order: 3 gives
     * LINK_TYPE_UDP_P2P, while -1 or 6 fall back to LINK_TYPE_UNKNOWN.
     */
    public LinkType getLinkTypeEnum() {
        if (linkType >= 0 && linkType < LinkType.values().length) {
            return LinkType.values()[linkType];
        }
        return LinkType.LINK_TYPE_UNKNOWN;
    }

    public void setLinkType(int type) {
        this.linkType = type;
    }

    public DownsideStats() {}

    /**
     * Leaves linkType at 0, which getLinkTypeEnum reads as LINK_TYPE_UNKNOWN.
     */
    public DownsideStats(int bitrateKbps, int fps, int delayMs, int rttMs, int jitterMs, int lostratePercent) {
        this.bitrateKbps = bitrateKbps;
        this.fps = fps;
        this.delayMs = delayMs;
        this.rttMs = rttMs;
        this.jitterMs = jitterMs;
        this.lostratePercent = lostratePercent;
    }

    public DownsideStats(int bitrateKbps, int fps, int delayMs,
                         int rttMs, int jitterMs, int lostratePercent, int linkType) {
        this(bitrateKbps, fps, delayMs, rttMs, jitterMs, lostratePercent);
        this.linkType = linkType;
    }

    /**
     * The appended time is when toString runs, not when the stats were taken.
     */
    @Override
    public String toString() {
        return "DownsideStats{" +
                "bitrateKbps=" + bitrateKbps +
                ", \nfps=" + fps +
                ", \nlinkType=" + linkType +
                ", \ndelayMs=" + delayMs +
                ", \nrttMs=" + rttMs +
                ", \njitterMs=" + jitterMs +
                ", \nlostratePercent=" + lostratePercent +
                "}\n time=" + System.currentTimeMillis();
    }
}
