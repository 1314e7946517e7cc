package com.drabeVan.dvr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Decodes the image file at path; null when it is missing or cannot be decoded. */
    public static Bitmap loadBitmap(String path) {
        // Decodes at full size, with no sampling.
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as a JPEG to path, creating its folder; false when writing failed. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // A failed mkdirs shows up when opening the stream, whose exception returns false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 of 100. The result is compress()'s own.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.error("saveBitmap " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // An error on close is ignored; the result is already set.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
