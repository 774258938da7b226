/*
 * Each directory level is a new instance of this activity, started with the path, the filter and
 * the hidden-files flag as extras, so Back goes up one level. Without a path it lists the
 * configured directories, or the parent of getFilesDir when none are configured. The root rows
 * show full paths and the rows inside a directory show names; files also show their size in bytes.
 */
package com.ys7.sdk.devops;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件管理器：列出目录内容（目录在前，按名称排序），点击目录进入，点击文件用 {@link DevOps#openFile} 打开。
 * 没有给目录时列出配置的文件目录（未配置则为应用数据目录）。正则只过滤文件名，不过滤目录。
 */
public class FileExplorerActivity extends Activity {

    private static final String EXTRA_DIR = "dir";
    private static final String EXTRA_FILTER = "filter";
    private static final String EXTRA_SHOW_HIDDEN = "showHidden";

    /**
     * A null dir opens the root list, a null filter shows every file, and showHidden false hides
     * names starting with a dot.
     */
    public static void start(Context context, File dir, String regexFileFilter, boolean showHidden) {
        Intent intent = new Intent(context, FileExplorerActivity.class)
                .putExtra(EXTRA_DIR, dir == null ? null : dir.getPath())
                .putExtra(EXTRA_FILTER, regexFileFilter)
                .putExtra(EXTRA_SHOW_HIDDEN, showHidden);
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String dirPath = getIntent().getStringExtra(EXTRA_DIR);
        final String filter = getIntent().getStringExtra(EXTRA_FILTER);
        final boolean showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);

        final List<File> files = new ArrayList<>();
        if (dirPath == null) {
            setTitle("文件");
            files.addAll(DevOps.getConfig().getFileDirs());
            if (files.isEmpty()) {
                // The parent of getFilesDir is the app's data directory, the one that holds
                // files/.
                files.add(getFilesDir().getParentFile());
            }
        } else {
            setTitle(dirPath);
            // listFiles returns null when the path is not a readable directory; that case shows an
            // empty list.
            File[] children = new File(dirPath).listFiles();
            for (File child : children == null ? new File[0] : children) {
                // The dot check also hides directories. The filter must match the whole name
                // through String.matches, so "log" doesn't match "app.log" but ".*\\.log" does.
                if ((showHidden || !child.getName().startsWith("."))
                        && (child.isDirectory() || filter == null || child.getName().matches(filter))) {
                    files.add(child);
                }
            }
            // Directories come before files, then names sort by case-sensitive compareTo, so "B"
            // comes before "a". The root list is not sorted and keeps the config order.
            Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName()));
        }

        List<String> names = new ArrayList<>();
        for (File file : files) {
            String name = dirPath == null ? file.getPath() : file.getName();
            names.add(file.isDirectory() ? name + "/" : name + "  (" + file.length() + "B)");
        }
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                // The filter and the hidden flag are passed down, so they hold at every deeper
                // level.
                start(this, file, filter, showHidden);
            } else {
                DevOps.openFile(file);
            }
        });
        setContentView(listView);
    }
}
