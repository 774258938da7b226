/*
 * React package that registers two native modules, OblatixRNManager and EZRNCommonMoudle, each got
 * from its getInstance with the given context, and no view managers.
 */
package com.ys7.saas.iot_program.ezrn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ys7.saas.iot_program.ezrn.bridge.EZRNCommonMoudle;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SaasRnPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The initial capacity of 0 only sizes the list; it grows to hold both modules.
        List<NativeModule> result = new ArrayList<>(0);
        result.add(OblatixRNManager.getInstance(reactContext));
        result.add(EZRNCommonMoudle.getInstance(reactContext));
        return result;
    }

    @NotNull
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

}
