/*
 * Does nothing on API 21 or later. Below that it only logs a warning with the running API level,
 * so this class never loads any secondary dex classes itself.
 */
package com.kwai.opensdk.kwaigame.internal.multidex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Makes the classes of secondary dex files loadable. From API 21 the runtime loads every dex file
 * of the APK itself, so install has nothing to do there; older platforms are not supported.
 */
public class MultiDex {

    private static final String TAG = "MultiDex";

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        Log.w(TAG, "secondary dex files are not installed below API 21 (API " + Build.VERSION.SDK_INT + ")");
    }
}
