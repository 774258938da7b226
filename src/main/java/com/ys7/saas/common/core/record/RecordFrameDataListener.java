package com.ys7.saas.common.core.record;

/**
 * 录屏编码数据回调
 */
public interface RecordFrameDataListener {
    /**
     * 编码后的一帧视频数据（关键帧已带 SPS/PPS）
     *
     * @param data      H.264 数据
     * @param flags     MediaCodec.BufferInfo 的 flags
     * @param timestamp 时间戳（毫秒）
     */
    void onEncodedVideoFrameAvailable(byte[] data, int flags, long timestamp);

    void onFrameError(String error);
}
