// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.bridge;

/** A native module a ReactPackage registers with the engine. */
public interface NativeModule {
}
