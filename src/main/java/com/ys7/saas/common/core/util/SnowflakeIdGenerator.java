/*
 * Produces 64-bit IDs as decimal strings, built from a millisecond offset from a fixed epoch, a
 * node ID and a per-millisecond sequence. nextIdString and setNodeId are synchronized on the class
 * and share static state (node ID, last timestamp, sequence), so IDs from one process stay
 * distinct and increasing as long as the clock does not go back.
 */
package com.ys7.saas.common.core.util;

public final class SnowflakeIdGenerator {

    // ================= 配置区（可调整） =================

    private static final long EPOCH = 1767196800000L; // 自定义起始时间戳（2026-01-01 00:00:00 UTC+8）

    private static final long NODE_ID_BITS = 10L;     // 节点位数（10 bit => 0~1023）
    private static final long SEQUENCE_BITS = 12L;    // 序列位数（12 bit => 0~4095）

    /**
     * 1023 and, below, 4095: the largest values 10 and 12 bits can hold.
     */
    private static final long MAX_NODE_ID = (1L << NODE_ID_BITS) - 1;

    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    // 当前节点 ID（部署时配置，必须全局唯一）
    private static long nodeId = 0x2L;

    // 上一次生成 ID 的时间戳
    private static long lastTimestamp = -1L;
    private static final long NODE_ID_SHIFT = SEQUENCE_BITS;
    /**
     * The node ID sits just above the 12 sequence bits, and the timestamp offset starts at bit 22.
     */
    private static final long TIMESTAMP_LEFT_SHIFT = SEQUENCE_BITS + NODE_ID_BITS;
    // 当前毫秒内的序列号
    private static long sequence = 0L;

    private SnowflakeIdGenerator() {
        // 禁止实例化
    }

    /**
     * 获取当前时间戳（毫秒）
     */
    private static long currentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 等待下一毫秒
     */
    private static long waitNextMillis(long lastTimestamp) {
        // Busy-waits until the clock passes lastTimestamp and returns that first later
        // millisecond.
        long timestamp = currentMillis();
        while (timestamp <= lastTimestamp) {
            timestamp = currentMillis();
        }
        return timestamp;
    }

    /**
     * 雪花算法组合为64位：符号位(1位)+时间戳(41位)+机器id(10位)+序列号(12位) = 64位
     *
     *   1.符号位: 最高位，正数为0，负数为1，这里设置为0
     *   2.41位时间戳: 记录当前时间与固定时间的差值，精确到毫秒(2^41/(1000*60*60*24*365) ≈ 69年)，因此能使用约69年
     *   3.10位机器id: 一般由机房号(5位)+机器号(5位)或机器号(10位)组成(2^10=1024)
     *   4.12位序列号: 同一毫秒内同一机器上的序列号，最多可以产生2^12=4096个id
     */
    public synchronized static String nextIdString() {
        if (nodeId < 0 || nodeId > MAX_NODE_ID) {
            throw new IllegalStateException(
                    "Node ID must be between 0 and " + MAX_NODE_ID);
        }

        long timestamp = currentMillis();

        // 时钟回拨检测
        if (timestamp < lastTimestamp) {
            // Any backward step, even of one millisecond, throws instead of waiting.
            throw new IllegalStateException("Clock moved backwards");
        }

        if (timestamp == lastTimestamp) {
            // 同一毫秒内，序列号自增
            sequence = (sequence + 1) & SEQUENCE_MASK;
            // Example: from 4095 the increment masks to 0, meaning all 4096 values of this
            // millisecond are used; the wait then moves on, and 0 becomes the first sequence of
            // the next millisecond.
            if (sequence == 0) {
                // 序列号溢出，等待下一毫秒
                timestamp = waitNextMillis(lastTimestamp);
            }
        } else {
            // 新的毫秒，序列号重置
            sequence = 0L;
        }

        lastTimestamp = timestamp;

        long delta =timestamp - EPOCH;
        // Example: an offset of 5 ms, node 1 and sequence 3 give (5 << 22) | (1 << 12) | 3 =
        // 20971520 + 4096 + 3 = 20975619.
        long long64 = (delta<< TIMESTAMP_LEFT_SHIFT)
                | (nodeId << NODE_ID_SHIFT)
                | sequence;
        return String.valueOf(long64);
    }

    // ================= 可选配置方法 =================

    /**
     * 部署节点的 Node ID
     * 需在服务启动时调用
     */
    public synchronized static void setNodeId(long newNodeId) {
        // Checked against the 10-bit range; since it is synchronized, the node ID cannot change
        // partway through nextIdString.
        if (newNodeId < 0 || newNodeId > MAX_NODE_ID) {
            throw new IllegalArgumentException(
                    "Node ID must be between 0 and " + MAX_NODE_ID);
        }
        nodeId = newNodeId;
    }

}
