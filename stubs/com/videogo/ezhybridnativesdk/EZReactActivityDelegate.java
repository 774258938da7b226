// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.content.Context;

import com.facebook.react.ReactRootView;

/** Made by EZReactActivity in onCreate: holds the page's root view. */
public class EZReactActivityDelegate {

    private final ReactRootView rootView;

    EZReactActivityDelegate(Context context) {
        this.rootView = new ReactRootView(context);
    }

    public ReactRootView getRootView() {
        return rootView;
    }
}
