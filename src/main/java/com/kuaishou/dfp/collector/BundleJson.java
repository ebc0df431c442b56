/*
 * Builds, at construction, the JSON snapshot of the module's set-up state: package, channel,
 * old-user mark and the current time.
 */
package com.kuaishou.dfp.collector;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the core bridge gets once init is done: the app's package and channel, the old-user mark
 * and the init time.
 */
class BundleJson extends JSONObject {

    BundleJson(Context context) {
        try {
            put("pkg", context.getPackageName());
            put("channel", CacheHolder.getInstance().getChannel());
            // Read when the object is built, so enableOldUser must come before construction for
            // "1" to appear.
            put("old_user", DfpManager.getInstance().isOldUser() ? "1" : "0");
            // Wall-clock milliseconds at construction, not when the module's init was called.
            put("init_time", System.currentTimeMillis());
        } catch (Throwable ignored) {
            // a JSON key is never null here
        }
    }
}
