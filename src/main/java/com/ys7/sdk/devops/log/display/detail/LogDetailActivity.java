/*
 * Shows text, a log file, the key-value pairs of an MMKV store or a text file in a selectable,
 * scrolling TextView. Each static open method packs a type plus either the text or a path into an
 * Intent and starts the page from the DevOps context. onCreate reads the type back: text mode
 * shows the extra directly, and every other type goes through read.
 */
package com.ys7.sdk.devops.log.display.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.log.YLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/**
 * 显示一段文本、一个日志文件、一个 MMKV 文件的键值或一个文本文件的内容。
 */
public class LogDetailActivity extends Activity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_PATH = "path";

    /**
     * These type strings travel in the Intent; onCreate and read compare against them, so they
     * must match on both sides.
     */
    private static final String TYPE_TEXT = "text";
    private static final String TYPE_XLOG = "xlog";
    private static final String TYPE_MMKV = "mmkv";
    private static final String TYPE_FILE = "file";

    public static void openText(String text) {
        start(new Intent().putExtra(EXTRA_TYPE, TYPE_TEXT).putExtra(EXTRA_TEXT, text));
    }

    public static void openXlog(File file) {
        start(new Intent().putExtra(EXTRA_TYPE, TYPE_XLOG).putExtra(EXTRA_PATH, file.getPath()));
    }

    public static void openMmkv(File file) {
        start(new Intent().putExtra(EXTRA_TYPE, TYPE_MMKV).putExtra(EXTRA_PATH, file.getPath()));
    }

    public static void openPlainFile(File file) {
        start(new Intent().putExtra(EXTRA_TYPE, TYPE_FILE).putExtra(EXTRA_PATH, file.getPath()));
    }

    /**
     * NEW_TASK is required because the DevOps context is not an Activity.
     */
    private static void start(Intent intent) {
        intent.setClass(DevOps.getContext(), LogDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DevOps.getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String type = intent.getStringExtra(EXTRA_TYPE);
        String path = intent.getStringExtra(EXTRA_PATH);
        // Only text mode has no path, so it gets the generic title; file modes are titled with the
        // file name.
        setTitle(path == null ? "日志" : new File(path).getName());

        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        // Converts 8dp to pixels; for example, a density of 2.0 gives 16px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // Any type other than text needs a non-null path, since new File(null) throws.
        textView.setText(TYPE_TEXT.equals(type) ? intent.getStringExtra(EXTRA_TEXT) : read(type, new File(path)));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }

    /**
     * An unknown type falls through to a plain UTF-8 file read, the same as TYPE_FILE.
     */
    private static String read(String type, File file) {
        if (TYPE_MMKV.equals(type)) {
            // MMKV 文件以其 id 命名
            StringBuilder text = new StringBuilder();
            // Copying into a TreeMap sorts the keys so the listing is in a stable alphabetical
            // order.
            Map<String, ?> all = new TreeMap<>(MMKV.mmkvWithID(file.getName(), MMKV.MULTI_PROCESS_MODE).getAll());
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                text.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
            }
            return text.toString();
        }
        // The xlog type flushes the shared buffer synchronously first, so lines still held in
        // memory appear in the file being read.
        if (TYPE_XLOG.equals(type)) {
            // 缓冲区中的日志先写入文件
            YLog.getXlog().appenderFlush(0L, true);
        }
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Failures become the displayed text instead of closing the page.
            return "读取失败: " + e;
        }
    }
}
