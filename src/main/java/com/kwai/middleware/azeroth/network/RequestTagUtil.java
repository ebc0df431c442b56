/*
 * All named values live in one map, stored as the request's tag under the private Tags type, so
 * only these two methods can read or replace it.
 */
package com.kwai.middleware.azeroth.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Named values carried on an OkHttp request (as one tag map); setTag returns a new request.
 */
public final class RequestTagUtil {
    private RequestTagUtil() {
    }

    private static final class Tags extends HashMap<String, Object> {
        Tags(Map<String, Object> from) {
            super(from);
        }

        Tags() {
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTag(Request request, String key, T defaultValue) {
        Tags tags = request == null ? null : request.tag(Tags.class);
        Object value = tags == null ? null : tags.get(key);
        // The cast is unchecked: asking for the wrong T fails with ClassCastException where the
        // caller uses the value, and a stored null also yields defaultValue.
        return value == null ? defaultValue : (T) value;
    }

    public static Request setTag(Request request, String key, Object value) {
        Tags old = request.tag(Tags.class);
        // The map is copied, so the request passed in keeps its old tags and callers must use the
        // returned request.
        Tags tags = old == null ? new Tags() : new Tags(old);
        tags.put(key, value);
        return request.newBuilder().tag(Tags.class, tags).build();
    }
}
