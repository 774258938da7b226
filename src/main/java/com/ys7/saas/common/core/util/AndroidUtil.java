package com.ys7.saas.common.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ys7.sass.main.privacy.PrivacyMethod;

public class AndroidUtil {

    /**
     * The version the user sees (versionName, e.g. "1.4.0"): it is shown on the about page and sent
     * as clientVersion, where the HTTP headers also send the version name. Returns "" when the
     * package can't be read.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = PrivacyMethod.getPackageInfo(context.getPackageManager(),
                    context.getPackageName(), 0);
            return packageInfo.versionName == null ? "" : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
