package com.ys7.saas.common.core.ui;

/**
 * Base of the MVP views: a presenter registers itself through setPresenter, and may close its
 * host screen with finish.
 */
public interface YsBaseView<T> {

    void setPresenter(T presenter);

    void finish();
}
