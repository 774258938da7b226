/*
 * Offers two recursive helpers: one deletes a file or a directory tree, and one writes named files
 * or directory trees into a single zip archive.
 */
package com.ys7.sdk.devops.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * 删除文件，目录连同其内容一起删除
     *
     * @return 删除后是否已不存在
     */
    public static boolean deleteFile(File file) {
        // listFiles returns null for plain files, so those go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Also reports success when the file was already gone.
        return file.delete() || !file.exists();
    }

    /**
     * 把文件打包成 zip，目录连同其内容一起打包
     *
     * @param entries zip 中的名称 → 文件或目录
     */
    public static void zip(Map<String, File> entries, File out) throws IOException {
        // try-with-resources closes the archive even when one entry fails, leaving a partial zip
        // at out.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (Map.Entry<String, File> entry : entries.entrySet()) {
                zip(zip, entry.getKey(), entry.getValue());
            }
        }
    }

    private static void zip(ZipOutputStream zip, String name, File file) throws IOException {
        // A directory adds its children under name/child: for example, "logs" holding a.xlog gives
        // the entry "logs/a.xlog". An empty directory adds no entry at all.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                zip(zip, name + "/" + child.getName(), child);
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            // Copies in 8KB chunks, so large files are never held in memory whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                zip.write(buffer, 0, read);
            }
        }
        zip.closeEntry();
    }
}
