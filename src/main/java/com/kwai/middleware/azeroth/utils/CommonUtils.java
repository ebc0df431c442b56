/*
 * One shared Gson instance; Gson is thread-safe, so callers reuse it.
 */
package com.kwai.middleware.azeroth.utils;

import com.google.gson.Gson;

public final class CommonUtils {
    public static final Gson GSON = new Gson();

    private CommonUtils() {
    }
}
