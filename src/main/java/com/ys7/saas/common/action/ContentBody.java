/*
 * Holds one flag, openModal, which is true until setOpenModal changes it.
 */
package com.ys7.saas.common.action;

public class ContentBody {
    private boolean openModal = true;

    public boolean isOpenModal() {
        return openModal;
    }

    public void setOpenModal(boolean openModal) {
        this.openModal = openModal;
    }
}
