package com.evvazo.multiitem.item;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

/**
 * 不显示，但需要随输入一起提交的数据
 */
public class HiddenItemInput {

    private final String key;
    private final Object value;

    public HiddenItemInput(@NonNull String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 获取对应的map数据
     */
    public Map<String, Object> getValueMap() {
        return Collections.singletonMap(key, value);
    }
}
