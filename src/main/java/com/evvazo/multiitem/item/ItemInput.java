package com.evvazo.multiitem.item;

import com.evvazo.multiitem.adapter.holder.InputHolderManager;

/**
 * 需要用户输入的数据项，由它创建对应的输入holder管理
 */
public interface ItemInput {

    /**
     * 创建该项的输入holder管理
     */
    InputHolderManager<?> createManager();
}
