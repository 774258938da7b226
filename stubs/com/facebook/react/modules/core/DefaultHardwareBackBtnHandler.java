// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.modules.core;

/** Implemented by a host activity: the back action to run when JavaScript doesn't handle back. */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
