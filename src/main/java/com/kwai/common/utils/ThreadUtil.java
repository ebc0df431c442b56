/*
 * Runs work either on a shared background pool or on the Android main thread. The single static
 * instance lazily creates a cached thread pool that execute and both submit methods share, and a
 * bare thread is started when the pool is unavailable. executeUI and executeUIDelay go through a
 * Handler bound to the main looper.
 */
package com.kwai.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtil {

    public static final ThreadUtil util = new ThreadUtil();

    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use by getExecutorService and reused afterwards; stays null if creation
     * throws.
     */
    private ExecutorService executors = null;

    public static void execute(Runnable r) {
        ExecutorService executors = util.getExecutorService();
        if (executors != null) {
            executors.execute(r);
        } else {
            new Thread(r).start();
        }
    }

    public static void executeUI(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (handler.getLooper() == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs no sooner than delayMillis.
     */
    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        if (handler.getLooper() == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(runnable, delayMillis);
    }

    private ExecutorService getExecutorService() {
        if (executors == null) {
            try {
                executors = Executors.newCachedThreadPool();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return executors;
    }

    /**
     * Returns null when the pool is unavailable, so callers must not assume a Future.
     */
    public static Future<?> submit(Runnable r) {
        ExecutorService executors = util.getExecutorService();
        if (executors != null) {
            return executors.submit(r);
        } else {
            new Thread(r).start();
            return null;
        }
    }

    /**
     * In the fallback the callable's result is discarded, exceptions are only printed, and no
     * Future is returned.
     */
    public static Future<?> submit(final Callable callable) {
        ExecutorService executors = util.getExecutorService();
        if (executors != null) {
            return executors.submit(callable);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return null;
        }
    }
}
