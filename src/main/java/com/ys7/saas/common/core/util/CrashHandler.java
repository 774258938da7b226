/*
 * A process-wide singleton: init installs it as the default uncaught exception handler and
 * remembers the handler it replaced. When a thread dies, the report is written synchronously on
 * the dying thread, and only then is the exception passed to the remembered handler. The report
 * holds the time, app version, brand, model, SDK level, thread name and stack trace. Any failure
 * while reading the version or writing the file is swallowed or logged, so the exception is always
 * handed on.
 */
package com.ys7.saas.common.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.ys7.sass.main.privacy.PrivacyMethod;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a crash-*.log file in the log folder, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so this long-lived singleton never holds on to an
        // activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the handler found the first time instead of chaining to itself.
        if (current != this) {
            // It is remembered so that the crash still reaches the earlier handler once the log
            // has been written.
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        // Null when no handler was installed before init; the exception then goes no further than
        // this method.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        // Locale.US keeps the digits ASCII for the file name. The time has only second precision,
        // so a second crash in the same second replaces the first file.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(time).append('\n');
        try {
            // Any failure here only drops the versionName line; the rest of the report is still
            // written.
            PackageInfo info = PrivacyMethod.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
        } catch (Exception ignore) {
        }
        sb.append("brand=").append(PrivacyMethod.brand()).append('\n');
        sb.append("model=").append(PrivacyMethod.model()).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        sb.append(stack);
        // getLogDir creates the log folder when it is missing, so the writer does not fail on a
        // missing directory.
        File file = new File(FileUtil.getLogDir(), "crash-" + time + ".log");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(sb.toString());
        } catch (IOException e) {
            // A failed write is only logged, and uncaughtException still passes the exception on.
            Log.e(TAG, "save crash log failed", e);
        }
    }
}
