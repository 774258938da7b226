/*
 * Holds the remote control page route, built from GROUP, plus one extra key.
 */
package com.ys7.saas.common.core.router;

public interface RemoteControlNavigator {
    String GROUP = "/remote/control";

    interface RemoteControl{
        String REMOTE_CONTROL_PAGE = GROUP + "/RemoteControlActivity";
    }


    String EXTRAS_CONTROL_TYPE = "control_type";
}
