package com.ys7.saas.common.core.gray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of the last queried gray config of each gray type.
 */
public class LocalGrayConfigVariable {

    private static final LocalGrayConfigVariable INSTANCE = new LocalGrayConfigVariable();

    private final Map<Integer, Object> grayConfigs = new ConcurrentHashMap<>();

    public static LocalGrayConfigVariable get() {
        return INSTANCE;
    }

    public void setGrayConfig(int grayType, Object grayConfigInfo) {
        grayConfigs.put(grayType, grayConfigInfo);
    }

    /**
     * @return the config stored for grayType, or null when none was stored
     */
    @SuppressWarnings("unchecked")
    public <T> T getGrayConfigInfo(int grayType) {
        return (T) grayConfigs.get(grayType);
    }
}
