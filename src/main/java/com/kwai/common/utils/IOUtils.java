/*
 * Single helper for finally blocks that must not throw while releasing a stream.
 */
package com.kwai.common.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IOUtils {

    /**
     * Closes the stream, ignoring null and any error on close.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a runtime exception thrown by close still propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
