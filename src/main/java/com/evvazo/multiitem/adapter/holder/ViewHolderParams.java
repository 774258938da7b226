package com.evvazo.multiitem.adapter.holder;

/**
 * 绑定holder时的参数
 */
public class ViewHolderParams {

    private final int position;

    public ViewHolderParams(int position) {
        this.position = position;
    }

    /**
     * 数据在适配器中的位置
     */
    public int getPosition() {
        return position;
    }
}
