// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;

/**
 * A page that hosts a React application. No JavaScript runs here: onCreate makes the delegate
 * (kept in the private field mDelegate, which subclasses read by reflection) and shows its empty
 * root view.
 */
public class EZReactActivity extends AppCompatActivity {

    private EZReactActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = new EZReactActivityDelegate(this);
        setContentView(mDelegate.getRootView());
    }

    protected ReactNativeHost getReactNativeHost() {
        return EZReactContextManager.host(this);
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }
}
