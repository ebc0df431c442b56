/*
 * Resolves paths in the local ad folder, copies bundled asset trees into it, and computes MD5
 * strings used for file names and file checks. copyAssetDir walks the assets through the recursive
 * copy and reports any failure as false. getMd5Digest and getFileMd5 turn every failure into an
 * empty string.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;
import com.kwai.common.utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Files of the local ads: all kept in the app's private folder {@link #DIR}, under the files root the
 * SDK's FileProvider shares.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    public static final String DIR = "guaranteed_ad";

    /**
     * The file of this name (a relative path) in the local ad folder.
     */
    public static File getFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), DIR);
        // The folder is created on first use, so callers get a File under it without preparing it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // name may contain separators, as in apk/<md5>.apk, and then points into a sub-folder of
        // this folder.
        return new File(dir, name);
    }

    /**
     * Copies an assets folder, with its sub-folders, to the local ad folder under the same name.
     */
    public static boolean copyAssetDir(Context context, String assetDir) {
        try {
            // The first exception anywhere in the tree ends the copy with false, and files copied
            // before it stay on disk.
            copy(context.getAssets(), assetDir, getFile(context, assetDir));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copy assets " + assetDir + " failed: " + e);
            return false;
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws Exception {
        // AssetManager.list gives a folder's entries and nothing for a plain file. A non-empty
        // list therefore means recurse; otherwise the path is copied as one file.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IllegalStateException("can not create " + target);
            }
            for (String child : children) {
                // Asset paths are always joined with '/', while the target is built with File,
                // keeping the same relative layout.
                copy(assets, path + "/" + child, new File(target, child));
            }
            return;
        }
        // Creates missing parent folders for a single file, e.g. when copyAssetDir is given a file
        // path instead of a folder.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(path);
            out = new FileOutputStream(target);
            // Streams the asset in 8 KB chunks until read returns -1, so a large file is never
            // held whole in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Both streams are closed even when the copy throws, and the exception still reaches
            // copyAssetDir.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes ("" for empty text).
     */
    public static String getMd5Digest(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A missing MD5 algorithm or charset is caught and also yields "".
            return MD5Utils.toHexString(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-case hex MD5 of a file's content, or "" when it can't be read.
     */
    public static String getFileMd5(File file) {
        try {
            // A missing or unreadable file gives "", which fails an equalsIgnoreCase check against
            // any non-empty digest.
            return MD5Utils.toHexString(MD5Utils.getFileMD5Digest(file));
        } catch (Exception e) {
            return "";
        }
    }
}
