package com.lanmevik.aa.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Writes a smaller JPEG of srcPath to destPath and returns it. If the image cannot be read or
     * written, the original file is returned, so it is uploaded as it is.
     */
    public static File compressImage(String srcPath, String destPath, int quality) {
        Bitmap bitmap = BitmapUtils.compressedBitmap(srcPath, 1280 * 1280);
        if (bitmap == null) {
            return new File(srcPath);
        }
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return new File(destPath);
        } catch (IOException e) {
            e.printStackTrace();
            return new File(srcPath);
        }
    }
}
