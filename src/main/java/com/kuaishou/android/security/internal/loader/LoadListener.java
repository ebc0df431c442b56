/*
 * Callback pair keyed by library name; onLoadFailed also receives the error that the load threw.
 */
package com.kuaishou.android.security.internal.loader;

/**
 * Told about each native library SafeLibraryLoader loads: onLoad before loading starts, and
 * onLoadFailed by the caller whose load threw (e.g. the library is not in the app), which then
 * carries on without it.
 */
public interface LoadListener {
    void onLoad(String libName);

    void onLoadFailed(String libName, Throwable error);
}
