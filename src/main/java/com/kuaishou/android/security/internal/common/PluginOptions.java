/*
 * Has no fields; every instance is alike, built with the no-arg constructor.
 */
package com.kuaishou.android.security.internal.common;

/**
 * Options of a plugin run; the plugin interfaces take it as an opaque value.
 */
public class PluginOptions {
    public PluginOptions() {
    }
}
