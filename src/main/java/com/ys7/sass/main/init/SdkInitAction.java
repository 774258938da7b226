package com.ys7.sass.main.init;

import android.app.Application;
import android.content.Context;

import com.ys7.saas.tools.MMKVUtil;
import com.ys7.sass.main.util.SdkUtil;

/**
 * Sets up the SDKs once the privacy dialog has been agreed to, and the logged-in ones when a login
 * is stored. The Application does the same at start when consent was given on an earlier run, so
 * each part runs here only when it has not run yet.
 */
public class SdkInitAction extends AbsAction {

    private final Context context;

    public SdkInitAction(final Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        Application application = (Application) context.getApplicationContext();
        // setup marks the main process; this screen runs there, so the flag tells whether setup ran.
        if (!SdkUtil.isMainProcess) {
            SdkUtil.setup(application);
        }
        if (MMKVUtil.isAlreadyLogin() && !SdkUtil.loginInitialized) {
            SdkUtil.initAfterLogin(application);
        }
    }
}
