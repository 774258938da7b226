/*
 * Keeps the last 500 YLog entries in memory for the log overlay, and all methods lock on the
 * class. add does nothing until start has been called. Each accepted entry is appended, the oldest
 * is dropped past the limit, and the single listener is then notified.
 */
package com.ys7.sdk.devops.log.data;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 主进程中收集 YLog 的日志条目（最近 500 条），供日志悬浮框显示。{@link #start()} 之前不收集。
 */
public class LogDataManager {

    private static final int MAX_ENTRIES = 500;

    /**
     * Appended at the tail and trimmed at the head, so the list stays oldest-first.
     */
    private static final LinkedList<Entry> entries = new LinkedList<>();
    private static boolean started;
    private static Listener listener;

    public static synchronized void start() {
        started = true;
    }

    public static synchronized void add(int level, String project, String secondary, String msg) {
        if (!started) {
            return;
        }
        Entry entry = new Entry(level, project, secondary, msg);
        entries.add(entry);
        // The 501st entry pushes the size to 501 and evicts the first, so the size never exceeds
        // 500 after add returns.
        if (entries.size() > MAX_ENTRIES) {
            entries.removeFirst();
        }
        if (listener != null) {
            // Runs while the class lock is held, so a slow listener delays every thread that is
            // logging.
            listener.onLog(entry);
        }
    }

    public static synchronized List<Entry> getEntries() {
        // Returns a copy, so the caller can iterate while other threads keep adding.
        return new ArrayList<>(entries);
    }

    public static synchronized void setListener(Listener listener) {
        LogDataManager.listener = listener;
    }

    public interface Listener {
        /**
         * 在写日志的线程回调
         */
        void onLog(Entry entry);
    }

    public static class Entry {
        public final int level;
        public final String project;
        public final String secondary;
        public final String msg;

        Entry(int level, String project, String secondary, String msg) {
            this.level = level;
            this.project = project;
            this.secondary = secondary;
            this.msg = msg;
        }
    }
}
