// Stand-in for the analytics SDK's configuration entry (com.umeng.commonsdk): not served from Maven Central; holds only what this app calls, and does nothing.
package com.umeng.commonsdk;

import android.content.Context;

/** Analytics set-up. Nothing is collected or sent: every method does nothing. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }
}
