// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

/**
 * Keeps the process's one React Native host, made by init with the app's packages (or, without
 * init, when the first container page starts), and sends app-wide events to JavaScript through it.
 * Before either, events are dropped.
 */
public final class EZReactContextManager {

    private static ReactNativeHost host;

    private EZReactContextManager() {
    }

    /**
     * Makes the shared host with the app's packages, and with it the React context, whose native
     * modules the packages make. A host made before is replaced.
     */
    public static synchronized void init(Context context, List<ReactPackage> packages) {
        host = new ReactNativeHost(context, packages);
        host.getReactInstanceManager();
    }

    /** The shared host, made on first use from the given context's application. */
    static synchronized ReactNativeHost host(Context context) {
        if (host == null) {
            host = new ReactNativeHost(context);
        }
        return host;
    }

    public static void sendEvent(String eventName, WritableMap params) {
        ReactNativeHost current;
        synchronized (EZReactContextManager.class) {
            current = host;
        }
        if (current == null) {
            return;
        }
        ReactContext reactContext = current.getReactInstanceManager().getCurrentReactContext();
        if (reactContext == null) {
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
