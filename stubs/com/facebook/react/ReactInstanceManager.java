// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

/**
 * Owns the engine's context. No JavaScript engine is started: the context exists, and what is sent
 * to JavaScript through it goes nowhere.
 */
public class ReactInstanceManager {

    private final ReactApplicationContext currentReactContext;

    public ReactInstanceManager(Context context) {
        this.currentReactContext = new ReactApplicationContext(context);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
