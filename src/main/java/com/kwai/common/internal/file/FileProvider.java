/*
 * Maps files under three app directories to content URIs and back. getUriForFile resolves a file's
 * canonical path, finds the first root that contains it, and encodes the rest after the root name.
 * getFileForUri reverses that, canonicalises the result, and refuses anything that resolves
 * outside its root. Roots are recomputed from the Context on every call, so a root whose directory
 * is unavailable matches nothing. query gives the name and size, getType picks a MIME type from
 * the extension, and write operations throw.
 */
package com.kwai.common.internal.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shares the app's own files (the downloaded APK) with other apps, such as the package installer,
 * as content://&lt;authority&gt;/&lt;root&gt;/&lt;path&gt; URIs. Roots: "files" = filesDir,
 * "cache" = cacheDir, "external_files" = getExternalFilesDir(null). Read-only.
 */
public class FileProvider extends ContentProvider {
    /**
     * The only two columns any query returns: display name and length in bytes.
     */
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            // The canonical form resolves symlinks and ".." segments, so a file cannot look as if
            // it is under a root without really being there. Failing to resolve is reported as a
            // bad argument.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file);
        }
        String[][] roots = roots(context);
        for (String[] root : roots) {
            // A match needs the root itself or the root followed by a separator, so /d/files2/a
            // does not match the root /d/files. Roots are tried in the order files, cache,
            // external_files, and the first match wins.
            if (root[1] != null && (path.equals(root[1]) || path.startsWith(root[1] + File.separator))) {
                // For root /d/cache and path /d/cache/apk/game.apk, this gives /apk/game.apk, and
                // the leading separator is then dropped. A path equal to the root gives an empty
                // relative part.
                String relative = path.substring(root[1].length());
                if (relative.startsWith(File.separator)) {
                    relative = relative.substring(1);
                }
                return new Uri.Builder().scheme("content").authority(authority)
                        .appendPath(root[0]).appendEncodedPath(Uri.encode(relative, "/")).build();
            }
        }
        // A file outside every root gets no URI; the caller gets an exception, never null.
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static String[][] roots(Context context) {
        // May be null when external storage is unavailable. canonical keeps that null, and both
        // lookups skip a root with a null path.
        File external = context.getExternalFilesDir(null);
        return new String[][]{
                {"files", canonical(context.getFilesDir())},
                {"cache", canonical(context.getCacheDir())},
                {"external_files", canonical(external)}
        };
    }

    private static String canonical(File dir) {
        if (dir == null) {
            return null;
        }
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            // Falls back to the absolute path when canonicalisation fails, so the root stays
            // usable, although symlinks in it are left unresolved.
            return dir.getAbsolutePath();
        }
    }

    private File getFileForUri(Uri uri) throws FileNotFoundException {
        // A URI with no path names no root.
        if (uri.getPathSegments().isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        String rootName = uri.getPathSegments().get(0);
        for (String[] root : roots(getContext())) {
            if (root[0].equals(rootName) && root[1] != null) {
                // Skips "/" plus the root name plus "/" in the still-encoded path, so
                // /cache/apk/game.apk leaves apk/game.apk. That remainder is decoded exactly once.
                String relative = uri.getEncodedPath().substring(rootName.length() + 2);
                File file = new File(root[1], Uri.decode(relative));
                String path = canonical(file);
                // The decoded name may contain ".." segments, and after canonicalisation the
                // result must still be the root or inside it. For example, cache/../files/x
                // resolves into the files directory and is refused with SecurityException, not
                // FileNotFoundException.
                if (path == null || !(path.equals(root[1]) || path.startsWith(root[1] + File.separator))) {
                    throw new SecurityException("Resolved path leaves the root: " + uri);
                }
                // Returns the canonical file, so the file opened is exactly the path that passed
                // the check.
                return new File(path);
            }
        }
        // Either no root has that name, or that root's directory is unavailable.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because roots are read from the Context on every request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // An unknown root or an empty path gives a null cursor instead of an exception. A path
            // that leaves its root still throws SecurityException, which is not caught here.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS, 1);
        // The projection is ignored, and both columns always come back in one row. File.length
        // gives 0 for a file that does not exist.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Works only on the URI text; the file does not need to exist.
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot >= 0) {
            // Lower-casing means GAME.APK still gets the package-archive type. apk is answered
            // directly, before MimeTypeMap is consulted.
            String ext = name.substring(dot + 1).toLowerCase();
            if ("apk".equals(ext)) {
                return "application/vnd.android.package-archive";
            }
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime != null) {
                return mime;
            }
        }
        // A name with no dot, or an extension MimeTypeMap does not know, falls back to the generic
        // binary type.
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored: even a "w" request yields a read-only descriptor.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // All writes are refused; the provider serves existing files only.
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
