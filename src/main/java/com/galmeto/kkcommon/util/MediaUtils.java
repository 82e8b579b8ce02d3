/*
 * Registers a video file in the shared media store so it appears in the gallery. On Android Q and
 * later a new row is created under the movies folder and the file's bytes are copied into it
 * through the content resolver. On older releases the row points at the file's own path, nothing
 * is copied, and a media-scanner broadcast is sent for the file.
 */
package com.galmeto.kkcommon.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts media files into the system gallery.
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";

    /**
     * Copies the video at path into the gallery's movies and returns its uri, null on failure.
     */
    public static Uri insertVideoToAlbum(Context context, String path) {
        File file = new File(path);
        // A missing file returns null before the media store is touched.
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        }
        // Null when the provider refuses the row; nothing has been written at that point.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                Logger.error(TAG, "copy to album failed: " + e);
                // A failed copy deletes the row just inserted, so the gallery keeps no empty
                // entry.
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
        } else {
            // Before Q the row already names the existing file, so a scan request is all that is
            // left to do.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return uri;
    }
}
