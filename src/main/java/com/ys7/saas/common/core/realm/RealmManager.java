package com.ys7.saas.common.core.realm;

import android.app.Application;

import com.ys7.saas.tools.LogUtils;

/**
 * Owner of the app's local database. Nothing reads that store, so init opens nothing.
 */
public class RealmManager {

    public static void init(Application application) {
        LogUtils.d("RealmManager", "init " + application.getPackageName());
    }
}
