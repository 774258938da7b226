package com.ys7.saas.custom;

/**
 * Process-wide platform switches, set at start and when the user switches platform.
 */
public class CustomUtil {
    /**
     * The custom (EzOpenSdk) host is in use; requests then carry the "from" header.
     */
    public static boolean sCustomFlag;
    /**
     * The custom platform mode is chosen instead of the default one.
     */
    public static boolean sCustomMode;
}
