package com.ys7.saas.common.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ys7.sass.main.privacy.PrivacyMethod;

public class DeviceUtils {

    /**
     * The name the user gave the device in the system settings, or brand and model when there is
     * none.
     */
    public static String getDeviceName(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (TextUtils.isEmpty(name)) {
            name = PrivacyMethod.brand() + " " + PrivacyMethod.model();
        }
        return name;
    }
}
