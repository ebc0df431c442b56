/*
 * A static facade over one process-wide ILog; setAppLog(null) switches back to android.util.Log.
 */
package com.kwai.opensdk.allin.internal.log;

/**
 * Static log calls of the login/account part. They go to the logger set with setAppLog, and to
 * android.util.Log until one is set.
 */
public class Log {
    /**
     * Volatile, so a logger set on one thread is seen by calls on others.
     */
    private static volatile ILog sAppLog;

    private Log() {
    }

    public static void setAppLog(ILog log) {
        sAppLog = log;
    }

    public static void d(String tag, String msg) {
        // The field is read once into a local, so a concurrent setAppLog(null) between the check
        // and the call cannot cause a NullPointerException; every method repeats this pattern.
        ILog log = sAppLog;
        if (log != null) {
            log.d(tag, msg);
        } else {
            // String.valueOf prints a null message as "null", while the ILog path passes it on as
            // is.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.i(tag, msg);
        } else {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.e(tag, msg);
        } else {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.w(tag, msg);
        } else {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        ILog log = sAppLog;
        if (log != null) {
            log.v(tag, msg);
        } else {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }
}
