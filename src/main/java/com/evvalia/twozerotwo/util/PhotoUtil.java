/*
 * Manages one fixed temporary image file, img/temp_img.jpg under the app's internal files
 * directory, and returns its path or a FileProvider content URI. Every user shares this one file,
 * so each new image replaces the last.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class PhotoUtil {
    public static final String TEMP_FOLDE = "img";
    public static final String TEMP_IMG_FILE = "temp_img.jpg";

    public static final String TEMP_FOLDE_FOR_PRE = "TwoZeroTwo";

    public static File getImgFile(Context aContext) {
        File folder = new File(aContext.getFilesDir(), TEMP_FOLDE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, TEMP_IMG_FILE);
    }

    public static String getImgPath(File file) {
        return file.getAbsolutePath();
    }

    public static Uri getImgUri(Context aContext, File file) {
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException unless a provider with that authority exposes this path.
        return FileProvider.getUriForFile(aContext, aContext.getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    public static void removeImgFile(Context aContext) {
        // Goes through getImgFile, so the img folder is created even when only deleting; a missing
        // file is simply left alone.
        File imgFile = getImgFile(aContext);
        // 파일 삭제
        imgFile.delete();
    }
}
