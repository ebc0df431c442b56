/*
 * Static wrappers around android.util.Log. The debug flag is volatile so a setDebug on one thread
 * is seen by threads that log. log and logThrowable are debug-level and silent by default, while
 * exception logs at warn level.
 */
package com.kuaishou.dfp.core;

import android.util.Log;

/**
 * The device-id module's log: android.util.Log under one tag. debug and log lines appear only once
 * setDebug(true) was called; info, warn, error and exceptions always do.
 */
public class Logger {
    private static final String TAG = "KDfp";
    private static volatile boolean debug = false;

    private Logger() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void log(Throwable e) {
        if (debug) {
            Log.d(TAG, "log", e);
        }
    }

    public static void logThrowable(Throwable e) {
        log(e);
    }

    public static void exception(Throwable e) {
        Log.w(TAG, "exception", e);
    }
}
