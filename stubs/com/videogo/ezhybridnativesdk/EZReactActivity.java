// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * A page that hosts a React application. No JavaScript runs here: onCreate makes the delegate
 * (kept in the private field mDelegate, which subclasses read by reflection) and shows its empty
 * root view. Back presses go to the engine, which offers them to JavaScript and, as none runs here,
 * comes back to invokeDefaultOnBackPressed.
 */
public class EZReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    private EZReactActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = new EZReactActivityDelegate(this);
        setContentView(mDelegate.getRootView());
    }

    @Override
    public void onBackPressed() {
        getReactInstanceManager().onBackPressed(this);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    protected ReactNativeHost getReactNativeHost() {
        return EZReactContextManager.host(this);
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }
}
