/*
 * Every public method ends in write with a priority, a tag, a message and an optional throwable.
 * The debug and d methods check LibToolsSDK first; all the others write at INFO or ERROR without
 * any check. The only shared state is logDir, which write reads on each call, so a change takes
 * effect from the next line.
 */
package com.ys7.saas.tools;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once setLogDir has been called, appends each line to app.log in that folder.
 * debug and d print only while LibToolsSDK's debug switch is on.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "LogUtils";

    /**
     * Null means logcat only. Set it to a folder path to also append to app.log there; the folder
     * is not created here.
     */
    private static String logDir;

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    /**
     * Every debug and d overload ends here, so the switch is checked on each call. When it is off,
     * neither logcat nor the file gets the line.
     */
    public static void debug(String tag, String msg, Throwable tr) {
        if (LibToolsSDK.getInstance().isDebug()) {
            write(Log.DEBUG, tag, msg, tr);
        }
    }

    public static void d(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        debug(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void log(String tag, String msg, Throwable tr) {
        write(Log.INFO, tag, msg, tr);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void print(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void e(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    public static void error(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    /**
     * Uses the throwable's toString as the message, then its stack trace on the following lines.
     */
    public static void logException(Throwable tr) {
        write(Log.ERROR, DEFAULT_TAG, String.valueOf(tr), tr);
    }

    private static void write(int priority, String tag, String msg, Throwable tr) {
        // A null msg becomes "null" in both branches. With a throwable, the stack trace follows
        // the message after a newline.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        if (logDir == null) {
            return;
        }
        // Opens in append mode and closes after each line, so nothing stays open between calls. A
        // failure here is reported only to logcat and never reaches the caller.
        try (FileWriter writer = new FileWriter(new File(logDir, "app.log"), true)) {
            // A new formatter, with milliseconds, on each call, because one SimpleDateFormat
            // cannot be shared across threads.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + ' ' + tag + ": " + text + '\n');
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "log file " + logDir, e);
        }
    }
}
