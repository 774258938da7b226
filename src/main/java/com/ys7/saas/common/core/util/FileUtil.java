package com.ys7.saas.common.core.util;

import com.ys7.saas.tools.FileUtils;
import com.ys7.saas.tools.LibToolsSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders, all under the internal files folder (the one the FileProvider shares). Each
 * getter creates its folder if it is missing.
 */
public class FileUtil {

    /** 远程控制 SDK 日志 */
    public static String getEzdeskFileDir() {
        return getDir("ezdesk");
    }

    /** 远程控制截图 */
    public static String getRecordFileDir() {
        return getDir("record");
    }

    /** 应用日志 */
    public static String getLogDir() {
        return getDir("log");
    }

    /** 拍照、裁剪的图片 */
    public static String getImageFileDir() {
        return getDir("image");
    }

    /**
     * Writes data to path, replacing any file there. Returns false if the write fails.
     */
    public static boolean saveFile(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            FileUtils.createDir(parent.getAbsolutePath());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static String getDir(String name) {
        File dir = new File(LibToolsSDK.getInstance().getContext().getFilesDir(), name);
        FileUtils.createDir(dir.getAbsolutePath());
        return dir.getAbsolutePath();
    }
}
