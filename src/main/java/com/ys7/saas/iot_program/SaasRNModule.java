package com.ys7.saas.iot_program;

import android.app.Application;

import com.videogo.ezhybridnativesdk.EZReactContextManager;
import com.ys7.saas.common.core.router.iot_program.IoTProgramNavigator;
import com.ys7.saas.iot_program.ezrn.OblatixRNManager;
import com.ys7.saas.iot_program.ezrn.SaasRnPackage;
import com.ys7.saas.tools.LogUtils;

import java.util.Collections;

/**
 * The IoT program's React Native side: keeps the navigator the app hands in, and makes the
 * native manager that opens the RN pages.
 */
public class SaasRNModule {

    private static final String TAG = "SaasRNModule";

    private static IoTProgramNavigator.RNNavigator sNavigator;

    private SaasRNModule() {
    }

    /**
     * Keeps the navigator through which the RN pages leave for app pages (web page, main page).
     */
    public static void init(Application application, IoTProgramNavigator.RNNavigator rnNavigator) {
        sNavigator = rnNavigator;
    }

    /**
     * The navigator given to init; null before it.
     */
    public static IoTProgramNavigator.RNNavigator getNavigator() {
        return sNavigator;
    }

    /**
     * Hands the app's native modules (SaasRnPackage) to the RN container, which makes the RN
     * context and, with it, the OblatixRNManager, so RN pages can be opened from then on. Done
     * once; later calls keep the manager already made.
     */
    public static void preload(Application application) {
        if (OblatixRNManager.getOblatixRNManager() != null) {
            return;
        }
        EZReactContextManager.init(application, Collections.singletonList(new SaasRnPackage()));
    }

    /**
     * The RN bundles this app opens (SaaS_IoT_RemoteControl and the demo bundle) have no device
     * detail page, so the request is only logged.
     */
    public static void navigateToDetailBySerial(String serial, int statusCode) {
        LogUtils.i(TAG, "navigateToDetailBySerial: no device detail page, serial=" + serial + ", statusCode=" + statusCode);
    }
}
