/*
 * The id is cached in a static field after a single file read, so only the first call in a process
 * touches the disk; later calls return the cached string.
 */
package com.ys7.saas.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A random id made on the first call after installation and kept in the app's files.
 */
public class Installation {

    private static final String FILE_NAME = "INSTALLATION";

    private static String id;

    /**
     * Synchronized so that two first calls cannot both find no file and write different ids.
     */
    public static synchronized String id(Context context) {
        if (id == null) {
            File file = new File(context.getFilesDir(), FILE_NAME);
            try {
                if (!file.exists()) {
                    Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reads the file back even right after writing it, so this call returns the same
                // text that later launches will read.
                id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // A file that cannot be written or read becomes an unchecked exception for the
                // caller.
                throw new RuntimeException(e);
            }
        }
        return id;
    }
}
