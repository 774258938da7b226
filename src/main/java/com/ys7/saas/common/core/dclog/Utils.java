package com.ys7.saas.common.core.dclog;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
