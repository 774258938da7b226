package com.evvazo.multiitem.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * 通过布局id创建holder的管理
 */
public abstract class BaseViewHolderManager<T> implements ViewHolderManager<T> {

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        BaseViewHolder holder = new BaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
        holder.manager = this;
        bind(holder);
        return holder;
    }

    /**
     * 新建的holder，每个holder调用一次
     */
    protected void bind(@NonNull BaseViewHolder holder) {
    }

    @Override
    public void bind(@NonNull BaseViewHolder holder, @NonNull T item, @NonNull ViewHolderParams params) {
        bind(holder, item);
    }

    /**
     * 绑定数据
     */
    public abstract void bind(BaseViewHolder holder, T t);

    @Override
    public boolean isDetachable() {
        return true;
    }

    /**
     * holder的布局
     */
    @LayoutRes
    protected abstract int getItemLayoutId();
}
