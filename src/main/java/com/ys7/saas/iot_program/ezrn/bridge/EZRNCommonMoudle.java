package com.ys7.saas.iot_program.ezrn.bridge;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * The common bridge module the RN pages call into, handed to the container by SaasRnPackage with
 * OblatixRNManager. One per process, made with the first RN context. Its remote-control calls come
 * with the controller side.
 */
public class EZRNCommonMoudle implements NativeModule {

    private static EZRNCommonMoudle sInstance;

    private final ReactApplicationContext reactContext;

    private EZRNCommonMoudle(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public static synchronized EZRNCommonMoudle getInstance(ReactApplicationContext reactContext) {
        if (sInstance == null) {
            sInstance = new EZRNCommonMoudle(reactContext);
        }
        return sInstance;
    }
}
