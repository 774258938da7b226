// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react;

import android.content.Context;

/** Holds the one instance manager of the process, made on first use. */
public class ReactNativeHost {

    private final Context context;
    private ReactInstanceManager reactInstanceManager;

    public ReactNativeHost(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(context);
        }
        return reactInstanceManager;
    }
}
