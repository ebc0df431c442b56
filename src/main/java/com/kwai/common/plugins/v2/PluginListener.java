/*
 * Callbacks for loading plugin code: it starts, then either finishes with the class loader to take
 * classes from or fails with an error text.
 */
package com.kwai.common.plugins.v2;

/**
 * Told how loading the plugin code goes.
 */
public interface PluginListener {

    void onLoadStart();

    /**
     * @param classLoader the loader that now holds the plugin classes
     */
    void onLoadFinish(ClassLoader classLoader);

    void onLoadError(String err);
}
