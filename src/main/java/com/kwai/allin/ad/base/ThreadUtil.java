/*
 * Offers three ways to run a task: on a new background thread, on the main thread (directly or by
 * posting), and on the main thread after a delay. All posts share one static Handler on the main
 * looper.
 */
package com.kwai.allin.ad.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    public static final ThreadUtil util = new ThreadUtil();

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        new Thread(runnable).start();
    }

    public static void executeUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            if (handler.getLooper() != null) {
                handler.post(runnable);
            } else {
                handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }

        }
    }

    /**
     * Always posts, even from the main thread, so the task never runs inline here.
     */
    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        if (handler.getLooper() != null) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(runnable, delayMillis);
        }
    }
}
