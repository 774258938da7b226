package com.ys7.saas.tools;

import android.content.Context;

/**
 * Holds the application context for the tools and the debug switch that LogUtils follows.
 */
public class LibToolsSDK {

    private static final LibToolsSDK INSTANCE = new LibToolsSDK();

    private Context context;
    private boolean debug;

    public static LibToolsSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
