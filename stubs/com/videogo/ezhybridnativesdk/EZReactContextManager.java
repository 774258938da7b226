// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Keeps the process's one React Native host, made when the first container page starts, and sends
 * app-wide events to JavaScript through it. Before any page has started, events are dropped.
 */
public final class EZReactContextManager {

    private static ReactNativeHost host;

    private EZReactContextManager() {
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
