package com.ys7.saas.common.core.util;

import java.io.File;

public class ImageUtil {

    /**
     * Path of a picture of that name in the image folder, where PhotoUtil has the camera write.
     */
    public static String getPicturePath(String fileName) {
        return FileUtil.getImageFileDir() + File.separator + fileName;
    }
}
