/*
 * Holds one process-wide logger that init sets and get returns. get throws IllegalStateException
 * until init has run, and each later init replaces the logger.
 */
package com.kwai.middleware;

import android.support.annotation.NonNull;

import com.kwai.middleware.azeroth.logger.IKwaiLogger;

public class KwaiLoggerWrapper {
    private static IKwaiLogger sLogger;

    @NonNull
    public static IKwaiLogger get() {
        if (sLogger == null) {
            throw new IllegalStateException("Invoker init() first!!\n" +
                    "如果引用了Kanas, 请先初始化Kanas模块。");
        }
        return sLogger;
    }

    public static void init(@NonNull IKwaiLogger logger) {
        sLogger = logger;
    }
}
