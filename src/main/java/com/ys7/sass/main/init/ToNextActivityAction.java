package com.ys7.sass.main.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ys7.saas.common.core.util.AppUtil;
import com.ys7.saas.common.http.constant.HttpCache;
import com.ys7.saas.tools.MMKVUtil;

/**
 * Last link of the welcome chain: opens the screen the app goes on with and closes the welcome
 * screen. The PDA build is the controlled device and opens the controlled screen; otherwise a
 * stored login with a token opens the main tabs, and anyone else gets the guide screen.
 */
public class ToNextActivityAction extends AbsAction {

    static final String PATH_MAIN_TAB = "/mclient/MainTabActivity";
    static final String PATH_REMOTE_CONTROLLED = "/mclient/RemoteControlledActivity";
    static final String PATH_GUIDE = "/LoginGuide/GuideMainActivity";

    private final Context context;

    public ToNextActivityAction(final Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        ARouter.getInstance().build(nextPath()).navigation(context);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    String nextPath() {
        if (AppUtil.isPdaFlavor()) {
            return PATH_REMOTE_CONTROLLED;
        }
        if (MMKVUtil.isAlreadyLogin() && !TextUtils.isEmpty(HttpCache.getInstance().getToken())) {
            return PATH_MAIN_TAB;
        }
        return PATH_GUIDE;
    }
}
