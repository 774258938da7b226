/*
 * Presenter that registers itself with the given view inside its constructor, so the view holds it
 * once construction ends; start does nothing.
 */
package com.ys7.saas.remote.control.presenter;

import com.ys7.saas.remote.control.contract.RemoteControlContract;

public class RemoteControlPresenter implements RemoteControlContract.Presenter {

    private final RemoteControlContract.View mView;

    public RemoteControlPresenter(RemoteControlContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }
}
