// Stand-in for the React Native engine (com.facebook.react): not served for the JVM; holds only what this app calls.
package com.facebook.react.uimanager;

/** Base of the native view types a package exports to JavaScript; this app exports none. */
public abstract class ViewManager {
}
