/*
 * Exports or uploads YLog files. Both paths first write the Xlog buffer synchronously so the files
 * hold every line logged so far. Upload zips the log directory into the cache directory, posts it
 * through LogUpload and always deletes the zip afterwards.
 */
package com.ys7.sdk.devops.util.xlog;

import com.ys7.sdk.devops.DevOps;
import com.ys7.sdk.devops.log.YLog;
import com.ys7.sdk.devops.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class LogFileUtil {

    /**
     * 把日志文件导出为文本文件（日志文件本身即 UTF-8 文本）
     */
    public static boolean export(String filePath, String exportPath) {
        // Without this flush, lines still in the 8KB buffer would be missing from the copy.
        YLog.getXlog().appenderFlush(0L, true);
        try {
            File out = new File(exportPath);
            // The parent is null when exportPath has no directory part.
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            // Overwrites any earlier export at the same path.
            Files.copy(new File(filePath).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            YLog.e("LogFileUtil", "export", e);
            return false;
        }
    }

    /**
     * 在新线程中上传日志目录，见 {@link #uploadLogs}
     */
    public static void upload(final String account, final String appId) {
        // Fire-and-forget: the success flag is dropped and failures appear only in the log.
        new Thread(() -> uploadLogs(account, appId), "log-upload").start();
    }

    /**
     * 把日志目录打包为 账号_logs_时间.zip 并上传，上传后删除该 zip。同步执行，不能在主线程调用。
     *
     * @return 是否上传成功
     */
    public static boolean uploadLogs(String account, String appId) {
        YLog.getXlog().appenderFlush(0L, true);
        // The zip is built in the cache directory, outside the log directory, so it is never
        // zipped into itself. Its name is the account, then "_logs_", then the current
        // milliseconds.
        File zip = new File(DevOps.getContext().getCacheDir(), account + "_logs_" + System.currentTimeMillis() + ".zip");
        try {
            // Every file in the log directory goes under "logs/" in the archive.
            FileUtil.zip(Collections.singletonMap("logs", new File(YLog.getLogDir())), zip);
            return LogUpload.upload(zip.getName(), "application/zip", zip, appId);
        } catch (IOException e) {
            YLog.e("LogFileUtil", "uploadLogs", e);
            return false;
        } finally {
            // Runs on success, on failure and on exception, so no zip is left behind.
            FileUtil.deleteFile(zip);
        }
    }
}
