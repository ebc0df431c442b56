/*
 * Callback that produces a value on each get() call, so the value is read when needed.
 */
package com.kwai.kanas.interfaces;

/**
 * Gives a value each time it is asked, so a value that changes (a device id read later) is read
 * when needed.
 */
public interface Supplier<T> {
    T get();
}
