/*
 * saveVideoToAlbum copies a local video into the shared Movies collection. On Android 10 and later
 * it writes through MediaStore into an entry kept pending until the copy ends. Older systems get a
 * direct file write plus a media-scan broadcast. Both paths stream the bytes through copy and
 * close streams with IOUtils.close, and any failure returns false.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Copies a video into the device's shared Movies album so the gallery shows it.
     *
     * @return true when the copy is complete
     */
    public static boolean saveVideoToAlbum(Activity activity, File file) {
        // Null arguments, directories and missing files are rejected before any album entry or
        // file is created.
        if (activity == null || file == null || !file.isFile()) {
            return false;
        }
        // Guessed from the file extension; see getMimeType for the fallback.
        String mimeType = getMimeType(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            // IS_PENDING 1 hides the entry from other apps while its bytes are written. It is
            // reset to 0 only after a successful copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = null;
            try {
                out = resolver.openOutputStream(uri);
                if (out == null || !copy(file, out)) {
                    // A failed copy, or a null stream, deletes the new entry so no empty video
                    // stays in the album.
                    resolver.delete(uri, null, null);
                    return false;
                }
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                return false;
            } finally {
                // Runs before IS_PENDING is cleared, so the stream is closed when the entry
                // becomes visible.
                IOUtils.close(out);
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        // The target keeps the source's file name; FileOutputStream replaces an existing file of
        // that name in Movies.
        File target = new File(dir, file.getName());
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!copy(file, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.close(out);
        }
        // Lets the media scanner add the new file to the gallery.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return true;
    }

    private static boolean copy(File source, OutputStream out) {
        InputStream in = null;
        try {
            in = new FileInputStream(source);
            // 8 KiB buffer; write takes only the count actually read, so the last partial chunk is
            // not padded.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            // The output stream stays open because the caller owns it; only the input stream is
            // closed here.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.close(in);
        }
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        // lastIndexOf takes the final extension, so "clip.backup.MP4" looks up "mp4" after
        // lower-casing.
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        // A file without an extension, or with one MimeTypeMap does not know, defaults to
        // video/mp4.
        return type == null ? "video/mp4" : type;
    }
}
