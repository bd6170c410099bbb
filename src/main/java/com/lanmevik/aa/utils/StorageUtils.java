package com.lanmevik.aa.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image folder (picked, shot and cropped photos) and the album/crop steps of choosing a
 * head picture. Callers name the folder and the files in it by several names; each pair does the
 * same. Other apps write into the folder through the FileProvider "<package>.fileprovider".
 */
public class StorageUtils {

    private static final int REQUEST_ALBUM = 2000;

    private static final int REQUEST_CROP = 3000;

    /**
     * The absolute path of the image folder, without a trailing "/". The folder is created.
     */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getImageDir(Activity activity) {
        return getStoragePath(activity);
    }

    public static String getStorageDir(Activity activity) {
        return getStoragePath(activity);
    }

    public static File getStorageFile(File dir, String name) {
        return new File(dir, name);
    }

    public static File createFile(File dir, String name) {
        return getStorageFile(dir, name);
    }

    public static File getFileIn(File dir, String name) {
        return getStorageFile(dir, name);
    }

    /**
     * Lets the user pick an image; the result comes back to the activity as request 2000.
     */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static void handleImageOnKitKat(Activity activity, Intent data, File cropFile) {
        cropImage(activity, data.getData(), cropFile);
    }

    public static void handleImageBeforeKitKat(Activity activity, Intent data, File cropFile) {
        cropImage(activity, data.getData(), cropFile);
    }

    /**
     * Asks a crop app to write a square crop of the picked image into cropFile; the activity gets
     * request 3000. Without a crop app, the picked image itself is scaled down into cropFile and
     * 3000 is delivered at once.
     */
    private static void cropImage(Activity activity, Uri image, File cropFile) {
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(image, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The clip data carries the write grant for the output uri.
        intent.setClipData(ClipData.newRawUri(null, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(image);
            OutputStream out = new FileOutputStream(cropFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            BitmapUtils.saveBitmap(BitmapUtils.compressedBitmap(cropFile.getPath(), 250000), cropFile.getPath());
            activity.createPendingResult(REQUEST_CROP, new Intent(), PendingIntent.FLAG_ONE_SHOT).send(Activity.RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
