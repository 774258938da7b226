// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns the engine's context. No JavaScript engine is started: the context exists, with the native
 * modules of the packages given, and what is sent to JavaScript through it goes nowhere.
 */
public class ReactInstanceManager {

    private final ReactApplicationContext currentReactContext;
    private final List<ReactPackage> packages;

    public ReactInstanceManager(Context context) {
        this(context, Collections.<ReactPackage>emptyList());
    }

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        this.packages = new ArrayList<>(packages);
        this.currentReactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : this.packages) {
            currentReactContext.addNativeModules(reactPackage.createNativeModules(currentReactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    /**
     * The back press goes to JavaScript first; no JavaScript runs here to take it, so the host's
     * default back action runs.
     */
    public void onBackPressed(DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
        defaultBackButtonImpl.invokeDefaultOnBackPressed();
    }
}
