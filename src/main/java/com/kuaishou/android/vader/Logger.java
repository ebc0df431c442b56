/*
 * Two sinks: exception takes a Throwable, and event takes a key and a value string.
 */
package com.kuaishou.android.vader;

/**
 * Where vader reports its own troubles: exceptions and named events with a text.
 */
public interface Logger {
    void exception(Throwable throwable);

    void event(String key, String value);
}
