// Stand-in for Album 1.0.x (com.yanzhenjie.album, the requestCode/parseResult form), which no
// registry serves. album(Activity) asks the system to pick images (ACTION_GET_CONTENT),
// camera(Activity) asks the camera to take one (ACTION_IMAGE_CAPTURE into a file),
// each for the caller's request code; parseResult turns the answer into file paths. The camera file
// is shared through the app's FileProvider, authority <package>.fileprovider, on Android 7 and later.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Album {

    // What the last request needs to read its answer: the app context, the most picks, and the camera file.
    private static Context context;
    private static int selectCount = Integer.MAX_VALUE;
    private static String cameraPath;

    /** The gallery. */
    public static AlbumWrapper album(Activity activity) {
        return new AlbumWrapper(activity);
    }

    public static CameraWrapper camera(Activity activity) {
        return new CameraWrapper(activity);
    }

    /**
     * The paths picked or taken for the last request: the camera file after a camera request, else
     * the picked images (content ones copied into the cache), at most selectCount.
     */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (cameraPath != null) {
            paths.add(cameraPath);
            return paths;
        }
        if (data == null) {
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && paths.size() < selectCount; i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            File file = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                paths.add(file.getAbsolutePath());
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    public static class AlbumWrapper {
        private final Activity activity;
        private int requestCode;
        private String title;
        private int selectCount = Integer.MAX_VALUE;

        private AlbumWrapper(Activity activity) {
            this.activity = activity;
        }

        public AlbumWrapper requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** The system picker keeps its own colours. */
        public AlbumWrapper toolBarColor(int color) {
            return this;
        }

        /** The system picker keeps its own colours. */
        public AlbumWrapper statusBarColor(int color) {
            return this;
        }

        /** Shown on the chooser. */
        public AlbumWrapper title(String title) {
            this.title = title;
            return this;
        }

        /** The most images kept. */
        public AlbumWrapper selectCount(int count) {
            selectCount = count;
            return this;
        }

        /** The system picker lays out its own grid. */
        public AlbumWrapper columnCount(int count) {
            return this;
        }

        /** The system picker offers what sources it has. */
        public AlbumWrapper camera(boolean hasCamera) {
            return this;
        }

        /** The system picker starts with nothing checked. */
        public AlbumWrapper checkedList(ArrayList<String> checked) {
            return this;
        }

        public void start() {
            context = activity.getApplicationContext();
            Album.selectCount = selectCount;
            cameraPath = null;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectCount > 1);
            activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
        }
    }

    public static class CameraWrapper {
        private final Activity activity;
        private int requestCode;
        private String imagePath;

        private CameraWrapper(Activity activity) {
            this.activity = activity;
        }

        public CameraWrapper requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Where the photo is written; without one, a new file in the app's pictures. */
        public CameraWrapper imagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public void start() {
            context = activity.getApplicationContext();
            File file = imagePath != null ? new File(imagePath)
                    : new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "camera_" + System.currentTimeMillis() + ".jpg");
            cameraPath = file.getAbsolutePath();
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
