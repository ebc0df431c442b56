/*
 * Static helpers of the plugin loader. copyTo writes a stream into a file and closes both streams
 * in finally. getInstance loads a class through a given loader and creates it with its no-argument
 * constructor, returning null on any failure.
 */
package com.kwai.common.plugins.v2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and class helpers of the plugin loader.
 */
public class PluginUtil {

    /**
     * Copies the stream into the file (replacing it) and closes the stream.
     *
     * @return true when the whole stream was written
     */
    public static boolean copyTo(InputStream is, File file) {
        // Returns before the try, so in this case the stream is not closed.
        if (is == null || file == null) {
            return false;
        }
        OutputStream os = null;
        try {
            File parent = file.getParentFile();
            // Creates missing parent folders; if that fails, no file is opened, and finally still
            // closes the input stream.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            // Opened without append, so the file starts empty.
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    /**
     * A new instance of the named class from the loader, or null when it cannot be loaded, made
     * or is not of the asked type.
     */
    public static <T> T getInstance(String className, Class<T> type, ClassLoader classLoader) {
        try {
            // Passing true initialises the class, running its static blocks, before newInstance
            // calls the no-argument constructor.
            Class<?> clazz = Class.forName(className, true, classLoader);
            Object object = clazz.newInstance();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
