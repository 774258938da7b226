/*
 * Gathers the existing files under the two roots into a map from zip entry name to file, then
 * writes them with FileUtil.zip on a new thread. Either listener callback runs on that worker
 * thread, not on the main thread.
 */
package com.ys7.sdk.devops.files.pack;

import android.content.Context;
import android.os.Environment;

import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.util.FileUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按路径打包文件：sandbox 路径相对于应用的数据目录，sdcard 路径相对于外部存储根目录。
 * 在新线程中打包到缓存目录下的 pack_时间.zip，结果在该线程回调。
 */
public class PackFilesManager {

    public interface PackResultListener {
        void onSuccess(String path);

        void onFail(String error);
    }

    public static void pack(final List<String> sandboxPaths, final List<String> sdcardPaths, final PackResultListener listener) {
        final Context context = DevOps.getContext();
        new Thread("pack-files") {
            @Override
            public void run() {
                // LinkedHashMap keeps the entry order; a path given twice ends up as one entry.
                Map<String, File> entries = new LinkedHashMap<>();
                File dataDir = context.getFilesDir().getParentFile();
                for (String path : sandboxPaths) {
                    add(entries, "sandbox", dataDir, path);
                }
                for (String path : sdcardPaths) {
                    add(entries, "sdcard", Environment.getExternalStorageDirectory(), path);
                }
                // Fails when none of the paths exist, including when both lists are empty.
                if (entries.isEmpty()) {
                    listener.onFail("没有可打包的文件: sandbox=" + sandboxPaths + " sdcard=" + sdcardPaths);
                    return;
                }
                // A millisecond timestamp names the file, so each pack goes to a new file in the
                // cache directory.
                File zip = new File(context.getCacheDir(), "pack_" + System.currentTimeMillis() + ".zip");
                try {
                    FileUtil.zip(entries, zip);
                } catch (Exception e) {
                    // Deletes any partly written zip before reporting the error.
                    FileUtil.deleteFile(zip);
                    listener.onFail(e.toString());
                    return;
                }
                listener.onSuccess(zip.getPath());
            }
        }.start();
    }

    private static void add(Map<String, File> entries, String root, File rootDir, String path) {
        File file = new File(rootDir, path);
        if (file.exists()) {
            // Paths that don't exist are skipped without a message. Leading slashes are removed
            // from the entry name, so "/shared_prefs/a.xml" in the sandbox list becomes
            // "sandbox/shared_prefs/a.xml".
            entries.put(root + "/" + path.replaceAll("^/+", ""), file);
        }
    }
}
