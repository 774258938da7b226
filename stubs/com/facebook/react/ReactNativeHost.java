// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the one instance manager of the process, made on first use with the host's packages. */
public class ReactNativeHost {

    private final Context context;
    private final List<ReactPackage> packages;
    private ReactInstanceManager reactInstanceManager;

    public ReactNativeHost(Context context) {
        this(context, Collections.<ReactPackage>emptyList());
    }

    public ReactNativeHost(Context context, List<ReactPackage> packages) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.packages = new ArrayList<>(packages);
    }

    protected List<ReactPackage> getPackages() {
        return packages;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(context, getPackages());
        }
        return reactInstanceManager;
    }
}
