package com.ys7.saas.hybird;

import com.ys7.saas.tools.LogUtils;

/**
 * Start-up of the hybrid (web) module, run by SdkUtil.setup in the main process and in the
 * WebView process after ARouter is set up there.
 */
public class YsHybridApplication {

    private YsHybridApplication() {
    }

    /**
     * The module's pieces in this app (ShortCutUtil, ShareChooseDialog) take their context on each
     * call and reach other modules through ARouter, which the caller has already set up, so there
     * is nothing to register here; the start is only logged.
     */
    public static void init() {
        LogUtils.i("YsHybridApplication", "init");
    }
}
