/*
 * Pairs a view, which must also hand out its hosting Activity, with a presenter that adds no
 * methods beyond its base presenter type.
 */
package com.ys7.saas.remote.control.contract;

import android.app.Activity;

import com.ys7.saas.common.core.ui.YsBasePresenter;
import com.ys7.saas.common.core.ui.YsBaseView;

public interface RemoteControlContract {
    interface View extends YsBaseView<Presenter> {
        Activity getActivity();
    }

    interface Presenter extends YsBasePresenter {

    }
}
