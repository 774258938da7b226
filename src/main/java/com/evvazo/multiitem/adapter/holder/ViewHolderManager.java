package com.evvazo.multiitem.adapter.holder;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * holder管理：创建holder，并将数据绑定到holder
 */
public interface ViewHolderManager<T> {

    /**
     * 创建holder
     */
    @NonNull
    BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    /**
     * 绑定数据
     */
    void bind(@NonNull BaseViewHolder holder, @NonNull T item, @NonNull ViewHolderParams params);

    /**
     * holder是否可回收复用
     */
    boolean isDetachable();
}
