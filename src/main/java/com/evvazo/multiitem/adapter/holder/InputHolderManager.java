/*
 * Base for managers of input items. bind runs initHolder on the new holder, records getValue as
 * initialValue and keeps the holder. isChanged later compares against that recorded value.
 * getValueMap wraps getKey and getValue into a one-entry map, or null when either is missing.
 * isValid defaults to true, and these managers are never detachable.
 */
package com.evvazo.multiitem.adapter.holder;

import androidx.annotation.NonNull;

import com.evvazo.multiitem.item.ItemInput;

import java.util.Collections;
import java.util.Map;

/**
 * 处理输入的holder管理
 * 1、获取值
 * 2、是否发生改变
 * 3、是否合法(类似要求长度满足一定长度)
 */
public abstract class InputHolderManager<T extends ItemInput> extends BaseViewHolderManager<T> {

    protected BaseViewHolder holder;
    /**
     * Recorded on each bind, so a change is measured from the last bind, not from the first.
     */
    protected Object initialValue;//初始化值

    @Override
    protected void bind(@NonNull BaseViewHolder holder) {
        super.bind(holder);
        //初始化新的holder
        initHolder(holder);
        // Taken after initHolder, so the value the holder was set up with counts as unchanged.
        this.initialValue = getValue();
        this.holder = holder;
    }

    @Deprecated
    @Override
    public void bind(@NonNull BaseViewHolder holder, @NonNull T item, @NonNull ViewHolderParams params) {
        super.bind(holder, item, params);
    }

    /**
     * This override is empty, so the two-argument bind has no effect in input managers.
     */
    @Deprecated
    @Override
    /**
     * 同bind
     */
    public void bind(BaseViewHolder holder, T t) {
    }

    /**
     * 子类重新去重新写这个初始化(该接口保证每次新的holder都进行初始化)
     */
    protected abstract void initHolder(BaseViewHolder holder);

    /**
     * 获取key信息
     */
    public abstract String getKey();

    /**
     * 获取输入的值
     */
    public abstract Object getValue();

    /**
     * 获取对应的map数据
     */
    public Map<String, Object> getValueMap() {
        String key = getKey();
        Object value = getValue();
        // A null here makes the adapter's getValues skip this input.
        if (key == null || value == null) {
            return null;
        }
        return Collections.singletonMap(key, value);
    }

    /**
     * 是否改变
     */
    public boolean isChanged() {
        Object value = getValue();
        // Null now and null at bind means unchanged; null now with "x" at bind means changed.
        if (value == null) {
            return initialValue != null;
        }
        return !value.equals(initialValue);
    }

    /**
     * 当前是否可用,子类可重载
     */
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isDetachable() {
        return false;
    }
}
