/*
 * Writes the given files and folders into one zip archive, creating the archive's folder if
 * needed. Each source is added recursively by add, using the source's own name as its entry
 * prefix. The ZipOutputStream stays open across all sources and is closed once in zip's finally
 * block.
 */
package com.kwai.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips folders (and files) into one archive; each source keeps its own name as the top folder of
 * its entries, so two log folders end up side by side in the zip.
 */
public class ZipUtils {

    /**
     * @return true when the archive was written with every readable file of the sources
     */
    public static boolean zip(File[] sources, File zipFile) {
        // Nothing is created for an empty or missing input, so false here also means no archive
        // file was touched.
        if (sources == null || sources.length == 0 || zipFile == null) {
            return false;
        }
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File source : sources) {
                // Null or non-existent sources are skipped without failing the whole archive.
                if (source != null && source.exists()) {
                    add(out, source, source.getName());
                }
            }
            // finish writes the zip's central directory. Without it the archive cannot be read.
            out.finish();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.close(out);
        }
    }

    private static void add(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An empty folder, or one whose listing fails (null), is kept as an entry ending in
            // "/" so it still appears in the zip.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                // Example: source folder "logs" with file "a.txt" and subfolder "b" holding
                // "c.txt" gives the entries "logs/a.txt" and "logs/b/c.txt".
                add(out, child, entryName + "/" + child.getName());
            }
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ZipEntry entry = new ZipEntry(entryName);
            // The file's own modification time is kept on the entry instead of the time of
            // zipping.
            entry.setTime(file.lastModified());
            out.putNextEntry(entry);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.closeEntry();
        } finally {
            // Only the input is closed here; the shared output belongs to zip.
            IOUtils.close(in);
        }
    }
}
