/*
 * Process-wide singleton holding the IKwaiLogger and a debug-mode flag. Code reads these through
 * get(). Setters return the instance, so calls can be chained.
 */
package com.kwai.middleware.azeroth;

import com.kwai.middleware.azeroth.logger.IKwaiLogger;

/**
 * Process-wide holder of the middleware settings: the logger the middleware reports through and
 * whether debug checks are on.
 */
public class Azeroth {
    /**
     * Created eagerly when the class loads, so get() never returns null and needs no locking.
     */
    private static final Azeroth INSTANCE = new Azeroth();

    /**
     * Both fields are volatile, so a value set on one thread is seen by readers on other threads.
     */
    private volatile IKwaiLogger mLogger;
    private volatile boolean mDebugMode;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    /**
     * A later call replaces the earlier logger.
     */
    public Azeroth setLogger(IKwaiLogger logger) {
        mLogger = logger;
        return this;
    }

    public IKwaiLogger getLogger() {
        // Returns null until setLogger has been called.
        return mLogger;
    }

    public Azeroth setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        return this;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }
}
