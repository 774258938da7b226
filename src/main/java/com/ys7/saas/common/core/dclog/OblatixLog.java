package com.ys7.saas.common.core.dclog;

import android.app.Application;
import android.text.TextUtils;

import com.ys7.saas.tools.LogUtils;
import com.ys7.saas.tools.SPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * DC log client: each event is posted as one JSON object to the log server. Nothing is sent
 * before onCreate or while disabled.
 */
public class OblatixLog {

    private static final String TAG = "OblatixLog";

    /**
     * Settings (SPUtil) key of the log server. A stored value wins over the server given to
     * setLogServer, so a run or a test can point the log at another machine.
     */
    public static final String KEY_LOG_SERVER = "dc_log_server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile boolean sEnabled;
    private static volatile boolean sPrintLog;
    private static volatile String sLogServer;
    private static volatile Options sOptions;
    private static volatile OkHttpClient sClient;

    /**
     * One thread sends everything, so events leave in the order they were logged.
     */
    private static final ScheduledExecutorService sExecutor =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, TAG);
                thread.setDaemon(true);
                return thread;
            });

    /**
     * NORMAL events waiting for the next flush, already turned into JSON.
     */
    private static final List<String> sPending = new ArrayList<>();
    private static boolean sFlushScheduled;

    public static void enable(boolean enable) {
        sEnabled = enable;
    }

    /**
     * Prints every logged event when true.
     */
    public static void log(boolean print) {
        sPrintLog = print;
    }

    public static void onCreate(Application application, Options options) {
        sOptions = options;
        sClient = new OkHttpClient();
    }

    public static void setLogServer(String server) {
        sLogServer = server;
    }

    public static Options.Builder optionsBuilder() {
        return new Options.Builder();
    }

    /**
     * The event is turned into JSON here, so later changes to it are not sent.
     */
    public static void log(Object event, LogType type) {
        if (!sEnabled || sClient == null || event == null) {
            return;
        }
        final String json = JsonUtils.toJson(event);
        if (sPrintLog) {
            LogUtils.d(TAG, type + " " + json);
        }
        if (type == LogType.INSTANT) {
            sExecutor.execute(() -> send(json));
            return;
        }
        synchronized (sPending) {
            sPending.add(json);
            if (!sFlushScheduled) {
                sFlushScheduled = true;
                sExecutor.schedule(OblatixLog::flush, sOptions.normalDelayMillis,
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    private static void flush() {
        List<String> events;
        synchronized (sPending) {
            events = new ArrayList<>(sPending);
            sPending.clear();
            sFlushScheduled = false;
        }
        for (String json : events) {
            send(json);
        }
    }

    private static String logServer() {
        return SPUtil.getString(KEY_LOG_SERVER, sLogServer);
    }

    /**
     * A failed send is logged and the event dropped.
     */
    private static void send(String json) {
        String server = logServer();
        if (TextUtils.isEmpty(server)) {
            LogUtils.e(TAG, "no log server, event dropped");
            return;
        }
        Request request = new Request.Builder()
                .url(server)
                .post(RequestBody.create(JSON, json))
                .build();
        try (Response response = sClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                LogUtils.e(TAG, "log server answered " + response.code());
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "send failed", e);
        }
    }

    public static class Options {
        /**
         * How long a NORMAL event may wait so that it is sent with the ones logged after it.
         */
        final long normalDelayMillis = 10 * 1000;

        public static class Builder {
            public Options build() {
                return new Options();
            }
        }
    }
}
