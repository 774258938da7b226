/*
 * Type holds ARouter paths for a Flutter view or fragment. Routes values have no leading slash and
 * no GROUP prefix, so they are not ARouter paths themselves.
 */
package com.ys7.saas.common.core.router.flutter;

/**
 * 说明：flutter module的导航
 */
public interface FlutterNavigator {
    String GROUP = "/flutter";

    interface Type {
        String FLUTTER_VIEW = GROUP + "/view";
        String FRAGMENT = GROUP + "/fragment";
    }

    interface Routes {
        String VIDEO_MONITOR_GROUP = "view/videoMonitorGroup";
        String SYSTEM_MSG = "page/systemMsg";
    }

    interface Extras {
        String EXTRA_ROUTE_PATH = "EXTRA_ROUTE_PATH";
        String EXTRA_DATA = "EXTRA_DATA";
    }
}
