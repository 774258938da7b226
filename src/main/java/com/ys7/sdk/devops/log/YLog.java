/*
 * Sends each message through a level check and the DevOps filter, then to logcat, to the shared
 * Xlog buffer as a time-stamped line and to LogDataManager. init sets the minimum level, stores
 * the log directory and opens xlog; until then xlog drops lines and getLogDir returns null.
 * startRecord writes its capture file into the directory that init stored, so it needs init first.
 */
package com.ys7.sdk.devops.log;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.DevOpsConfig;
import com.ys7.sdk.devops.log.data.LogDataManager;
import com.ys7.sdk.devops.util.xlog.Xlog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DevOps 日志：写到 logcat、日志文件（{@link Xlog}）和 {@link LogDataManager}。
 * 每条日志有 project（tag）和 secondary（二级分类），配置的 LogFilter 命中的不记录，
 * 低于 init 给出的级别的不记录。init 之前只写 logcat。
 */
public class YLog {

    /**
     * One writer for the whole process; getXlog hands it to the crash handler, the detail page and
     * the export and upload code so they can flush its buffer.
     */
    private static final Xlog xlog = new Xlog();
    private static String logDir;
    /**
     * Defaults to VERBOSE, so before init every level passes the check in write.
     */
    private static int logLevel = Log.VERBOSE;

    /**
     * The directory is created before xlog.open because open lists it to delete old files and
     * returns early when the listing is null.
     */
    public static void init(Context context, boolean debug, String pubKey, int logLevel, String logRootPath, String namePrefix, int cacheDays) {
        YLog.logLevel = logLevel;
        YLog.logDir = logRootPath;
        new File(logRootPath).mkdirs();
        xlog.open(logRootPath, namePrefix, cacheDays);
    }

    public static Xlog getXlog() {
        return xlog;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * 录制本进程的 logcat 输出到日志目录下的 logcat_时间.log
     */
    public static void startRecord(Context context) {
        // The name is fixed when recording starts, so each call starts a new file and never
        // appends to an earlier capture.
        final File out = new File(logDir, "logcat_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log");
        Thread thread = new Thread("ylog-record") {
            @Override
            public void run() {
                try {
                    // --pid limits output to this process; readLine blocks until logcat exits, so
                    // the thread normally runs for the life of the process.
                    java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                         FileWriter writer = new FileWriter(out, true)) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            writer.write(line);
                            writer.write('\n');
                            // Flushing after every line keeps the file current even if the process
                            // is killed while the capture is running.
                            writer.flush();
                        }
                    }
                } catch (IOException e) {
                    Log.e("YLog", "startRecord", e);
                }
            }
        };
        // As a daemon thread, the recorder does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public static void debug(String project, String secondary, String msg) {
        write(Log.DEBUG, project, secondary, msg);
    }

    public static void info(String project, String msg) {
        // An empty secondary makes write log the message with no "[secondary] " prefix.
        write(Log.INFO, project, "", msg);
    }

    public static void log(String project, String secondary, String msg) {
        write(Log.INFO, project, secondary, msg);
    }

    public static void error(String project, String msg) {
        write(Log.ERROR, project, "", msg);
    }

    public static void error(String project, Throwable tr) {
        write(Log.ERROR, project, "", Log.getStackTraceString(tr));
    }

    /**
     * String.valueOf turns a null error into the text "null" instead of failing.
     */
    public static void error(String project, Object error) {
        write(Log.ERROR, project, "", String.valueOf(error));
    }

    public static void e(String project, String secondary, String msg) {
        write(Log.ERROR, project, secondary, msg);
    }

    public static void e(String project, String secondary, Throwable tr) {
        write(Log.ERROR, project, secondary, Log.getStackTraceString(tr));
    }

    /**
     * Every public method funnels through here. secondary must be non-null because isEmpty is
     * called on it.
     */
    private static void write(int level, String project, String secondary, String msg) {
        DevOpsConfig config = DevOps.getConfig();
        // For example, after init with Log.INFO (4), a DEBUG (3) call returns here. The filter is
        // consulted only once a config exists.
        if (level < logLevel || (config != null && config.isFiltered(project, secondary))) {
            return;
        }
        String text = secondary.isEmpty() ? msg : "[" + secondary + "] " + msg;
        Log.println(level, project, text);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The level picks its letter by index level-1: ERROR (6) gives index 5, 'E'; DEBUG (3)
        // gives 'D'; anything above 7 is clamped to 'A'.
        xlog.append(time + " " + "VVDIWEA".charAt(Math.min(level, 7) - 1) + "/" + project + ": " + text);
        // The panel gets the raw msg and secondary separately, not the prefixed text.
        LogDataManager.add(level, project, secondary, msg);
    }
}
