package com.ys7.saas.common.core.util;

/**
 * The hardware code the requests send, stored as "SaasHardwareCodeFromware" (see
 * com.ys7.saas.tools.HardwareUtil, which works it out).
 */
public class HardwareUtil {

    public static String getSaasHardwareCodeFromware() {
        return com.ys7.saas.tools.HardwareUtil.getHardwareCode();
    }
}
