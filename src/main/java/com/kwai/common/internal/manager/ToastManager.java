/*
 * Shows short toasts on the main thread whatever thread calls, skips activities that are
 * finishing, and can suppress a repeat of the last text within a time window using shared static
 * state.
 */
package com.kwai.common.internal.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts, from any thread.
 */
public class ToastManager {

    /**
     * showToastInterval shows the same text at most once in this many milliseconds.
     */
    private static final long INTERVAL_MS = 2000L;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last text and time seen by showToastInterval, shared by all callers and guarded by the
     * class lock.
     */
    private static String sLastIntervalMsg;
    private static long sLastIntervalTime;

    public static void showToast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, since the activity may have begun
                    // finishing after the toast was queued.
                    if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Like showToast, but the same text repeated within two seconds (a button tapped again and
     * again) is shown only once.
     */
    public static void showToastInterval(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // elapsedRealtime is unaffected by wall-clock changes. E.g. "A" at 0 ms shows, "A" at 1500
        // ms is dropped and "A" at 2100 ms shows; "A", "B", "A" all show because only the last
        // text is remembered.
        long now = SystemClock.elapsedRealtime();
        synchronized (ToastManager.class) {
            if (msg.equals(sLastIntervalMsg) && now - sLastIntervalTime < INTERVAL_MS) {
                return;
            }
            sLastIntervalMsg = msg;
            sLastIntervalTime = now;
        }
        showToast(context, msg);
    }
}
