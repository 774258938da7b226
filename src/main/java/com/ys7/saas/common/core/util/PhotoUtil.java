package com.ys7.saas.common.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoUtil {

    /** The FileProvider the manifest declares; it shares the internal files folder. */
    private static final String AUTHORITY = "com.ys7.saas.custom.fileProvider";

    /**
     * Opens the gallery to pick one image. The result comes to the activity's onActivityResult
     * with the picked image's Uri as the intent data.
     */
    public static void gotoPhoneFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the camera, which writes the photo to fileName in the image folder
     * (ImageUtil.getPicturePath(fileName)). The result comes to the activity's onActivityResult.
     */
    public static void gotoPhotograph(Activity activity, int requestCode, String fileName) {
        File file = new File(ImageUtil.getPicturePath(fileName));
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
