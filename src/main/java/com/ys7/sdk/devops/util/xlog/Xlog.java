/*
 * Buffers YLog lines in memory and appends them to a per-day file in the directory given to open.
 * All buffer access goes through the object's monitor, so append and flush from different threads
 * do not interleave. open must run before anything is kept; until then lines are dropped.
 */
package com.ys7.sdk.devops.util.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * YLog 的文件写入器：日志行先进缓冲区，满 8KB 或 {@link #appenderFlush} 时追加到当天的文件
 * （目录/前缀_yyyyMMdd.xlog，UTF-8 文本）。打开时删除超过保留天数的文件。
 */
public class Xlog {

    /**
     * Measured in chars of the StringBuilder, not in encoded bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private final StringBuilder buffer = new StringBuilder();
    private String dir;
    private String namePrefix;

    /**
     * Stores the target before cleaning, so appends work even when listing the directory fails.
     */
    public synchronized void open(String dir, String namePrefix, int cacheDays) {
        this.dir = dir;
        this.namePrefix = namePrefix;
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        // For example, cacheDays 7 deletes every plain file older than 7 × 86,400,000 ms. This
        // covers all plain files in the directory, including the logcat captures from YLog.
        long expired = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(cacheDays);
        for (File file : files) {
            if (file.isFile() && file.lastModified() < expired) {
                file.delete();
            }
        }
    }

    /**
     * 未 open 时丢弃
     */
    public synchronized void append(String line) {
        if (dir == null) {
            return;
        }
        buffer.append(line).append('\n');
        // Once the buffer reaches 8192 chars, it is written out on the appending thread.
        if (buffer.length() >= BUFFER_SIZE) {
            flush();
        }
    }

    /**
     * 把缓冲区写入文件
     *
     * @param id     写入器 id，只有默认的 0
     * @param isSync true 在当前线程写入，false 在新线程写入
     */
    public void appenderFlush(long id, boolean isSync) {
        if (isSync) {
            flush();
        } else {
            new Thread(this::flush, "xlog-flush").start();
        }
    }

    private synchronized void flush() {
        if (dir == null || buffer.length() == 0) {
            return;
        }
        // The file is named by the date at flush time, so lines buffered before midnight land in
        // the next day's file.
        File file = new File(dir, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(buffer.toString());
            // Cleared only after a successful write, so after an IOException the lines stay
            // buffered for the next flush.
            buffer.setLength(0);
        } catch (IOException e) {
            android.util.Log.e("Xlog", "flush " + file, e);
        }
    }
}
