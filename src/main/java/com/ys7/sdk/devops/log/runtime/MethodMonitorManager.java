/*
 * Times each message handled on the main thread by hooking the main Looper's message-logging
 * Printer. The singleton's setEnabled installs or removes that Printer. Messages that take longer
 * than 200ms are logged at ERROR under the project "MethodMonitor".
 */
package com.ys7.sdk.devops.log.runtime;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.ys7.sdk.devops.log.YLog;

/**
 * 主线程耗时监控：开启后，主线程每处理一条消息计时，超过 200ms 的写入 YLog（project "MethodMonitor"）。
 */
public class MethodMonitorManager {

    private static final long SLOW_MS = 200;

    private static final MethodMonitorManager INSTANCE = new MethodMonitorManager();

    private boolean enabled;

    /**
     * Called only on the main thread by the Looper, so start needs no locking.
     */
    private final Printer printer = new Printer() {
        private long start;

        @Override
        public void println(String x) {
            // Looper 在每条消息处理前打印 ">>>>> Dispatching"，处理后打印 "<<<<< Finished"
            if (x.startsWith(">>>>>")) {
                start = SystemClock.uptimeMillis();
            } else if (x.startsWith("<<<<<") && start > 0) {
                long cost = SystemClock.uptimeMillis() - start;
                // For example, a 250ms message is logged as "250ms <<<<< Finished ..."; one that
                // takes exactly 200ms is not.
                if (cost > SLOW_MS) {
                    YLog.e("MethodMonitor", "main", cost + "ms " + x);
                }
            }
        }
    };

    public static MethodMonitorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Enabling replaces any Printer already set on the main Looper. Disabling clears it only when
     * this instance had enabled it.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            Looper.getMainLooper().setMessageLogging(printer);
        } else if (this.enabled) {
            Looper.getMainLooper().setMessageLogging(null);
        }
        this.enabled = enabled;
    }
}
