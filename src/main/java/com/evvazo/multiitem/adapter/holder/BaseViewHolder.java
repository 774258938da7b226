package com.evvazo.multiitem.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用的holder，记录创建它的holder管理
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * 创建该holder的管理
     */
    public ViewHolderManager manager;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
