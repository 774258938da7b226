/*
 * Makes sure a folder exists, parents included; false when it is neither present nor creatable.
 */
package com.ys7.saas.tools;

import java.io.File;

public class FileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
