/*
 * Stores boolean flags in one private preferences file, always opened through the application
 * context. Every caller therefore shares the same file, whatever context it passes.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags the SDK keeps across runs (for example the privacy consent), in one preferences file.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "allin_sdk_settings";

    /**
     * With no context, the default is returned and nothing is read.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        // apply() writes to disk in the background. An immediate getBoolean in the same process
        // already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
