/*
 * A singleton keeps a chain of crash handlers. init records whatever default handler existed and
 * installs itself. addThirdCrash records each handler a back end has installed since then and
 * re-installs itself. uncaughtException logs the crash and walks down the recorded chain.
 * Third-party handlers usually call their predecessor, which is this handler again, so a re-entry
 * flag and a depth counter move each re-entry one handler further back instead of looping.
 */
package com.kwai.common.internal.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's default uncaught-exception handler. It hands a crash to every log back end
 * (LogImpl.unCaughtException) and writes it to the local log, then passes it on to the handler
 * that was installed before it.
 * <p>
 * Crash back ends such as Bugly install their own default handler when they start; addThirdCrash,
 * called after each one starts, takes that handler as the next one and puts this handler back in
 * front, so the SDK still sees every crash first.
 */
public class AUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "AUncaughtException";
    private static final AUncaughtExceptionHandler sInstance = new AUncaughtExceptionHandler();

    /**
     * The handler found when init first ran (normally the platform's).
     */
    private Thread.UncaughtExceptionHandler mOriginal;
    /**
     * Where a crash goes after this handler: the last third-party handler or the original one.
     */
    private Thread.UncaughtExceptionHandler mNext;
    /**
     * Third-party handlers in the order they were taken by addThirdCrash.
     */
    private final List<Thread.UncaughtExceptionHandler> mThirds = new ArrayList<>();
    /**
     * Points into mThirds for the handler the next re-entry should reach. During one crash it
     * counts down from the newest handler.
     */
    private int mDepth;
    /**
     * Makes init one-shot; later calls leave the chain untouched.
     */
    private boolean mInit;
    /**
     * True while a crash is being processed. A call that comes back in through a chained
     * third-party handler is then treated as a re-entry, not a new crash.
     */
    private volatile boolean mHandling;

    public static AUncaughtExceptionHandler getInstance() {
        return sInstance;
    }

    private AUncaughtExceptionHandler() {
    }

    public synchronized void init() {
        if (mInit) {
            return;
        }
        mInit = true;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Never records this handler as its own successor, which would make it call itself
        // forever.
        if (current != this) {
            mOriginal = current;
            mNext = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public synchronized void addThirdCrash() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Nothing new was installed since the last call, or there is no handler at all, so the
        // chain stays as it is. Two calls in a row add nothing the second time.
        if (current == null || current == this) {
            return;
        }
        // After init the chain is SDK → platform. When Bugly starts and installs B, this call
        // makes it SDK → B, with mThirds = [B], and B is expected to call back into the SDK
        // handler.
        mNext = current;
        mThirds.add(current);
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A third-party handler that chains back to its predecessor reaches this handler again:
        // each further pass goes to the third-party handler taken before it, then to the original one.
        if (mHandling) {
            // With mThirds = [A, B], the first pass sets mDepth to 1 and calls B through mNext.
            // B's call back lands here with mDepth 0 and goes to A. A's call back gives -1 and
            // goes to mOriginal.
            Thread.UncaughtExceptionHandler prev = --mDepth >= 0 ? mThirds.get(mDepth) : mOriginal;
            if (prev != null && prev != this) {
                prev.uncaughtException(t, e);
            }
            return;
        }
        // Set before anything else runs, so a handler further down that calls back here is
        // recognised as a re-entry.
        mHandling = true;
        mDepth = mThirds.size() - 1;
        try {
            try {
                // The local log is written first, then the back ends. A failure in either is
                // caught, so it cannot stop the crash from reaching the next handler.
                KwaiSDKlog.e(TAG, "crash in thread " + (t == null ? "" : t.getName()) + "\n" + stackTrace(e));
                LogImpl.getInstance().unCaughtException(t, e);
            } catch (Throwable inner) {
                // Uses plain logcat because the SDK's own logging is what just failed.
                Log.e(TAG, "crash report failed: " + inner.getMessage());
            }
            // mNext is null only when init found no handler and none was added since. mOriginal is
            // then null too, and the crash goes no further.
            Thread.UncaughtExceptionHandler next = mNext != null ? mNext : mOriginal;
            if (next != null && next != this) {
                next.uncaughtException(t, e);
            }
        } finally {
            // Cleared even if a later handler throws, so a further crash in the same process is
            // processed from the start.
            mHandling = false;
        }
    }

    /**
     * Gives the full printStackTrace text, causes included, or an empty string for a null
     * throwable.
     */
    private static String stackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
