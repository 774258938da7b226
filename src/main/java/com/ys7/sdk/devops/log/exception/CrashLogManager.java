/*
 * Installs a default uncaught-exception handler that logs the stack trace under the project
 * "Crash", writes the Xlog buffer to disk, and then calls whatever handler was installed before.
 */
package com.ys7.sdk.devops.log.exception;

import com.ys7.sdk.devops.log.YLog;

/**
 * 崩溃日志：未捕获的异常写入 YLog（project "Crash"）并立即写入文件，再交给原来的处理器。
 */
public class CrashLogManager {

    public static void init() {
        // Captured before the replacement, so the earlier handler still runs afterwards.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            YLog.e("Crash", thread.getName(), throwable);
            // A synchronous flush, because the process may end as soon as the handler chain
            // returns.
            YLog.getXlog().appenderFlush(0L, true);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
