package com.ys7.saas.common.core.ui;

/**
 * Base of the MVP presenters; start begins the presenter's work for its view.
 */
public interface YsBasePresenter {

    void start();
}
