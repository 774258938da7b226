// Stand-in for react-native-i18n's native module (com.AlexanderZaytsev.RNI18n): not served for the JVM; holds only what this app calls.
package com.AlexanderZaytsev.RNI18n;

/**
 * Gives JavaScript the locale to translate into. No JavaScript runs here: the locale set is only
 * kept.
 */
public class RNI18nModule {

    private static volatile String customLocale;

    private RNI18nModule() {
    }

    /** The locale JavaScript is to use from now on, in place of the device's. */
    public static void setCustomLocale(String locale) {
        customLocale = locale;
    }
}
