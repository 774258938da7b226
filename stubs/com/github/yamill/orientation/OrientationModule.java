// Stand-in for react-native-orientation's native module (com.github.yamill.orientation): not served for the JVM; holds only what this app calls.
package com.github.yamill.orientation;

/**
 * Tells JavaScript of orientation changes. The host activity broadcasts ON_CONFIGURATION_CHANGED,
 * with the new Configuration under "newConfig", when its configuration changes.
 */
public class OrientationModule {

    public static final String ON_CONFIGURATION_CHANGED = "onConfigurationChanged";

    private OrientationModule() {
    }
}
