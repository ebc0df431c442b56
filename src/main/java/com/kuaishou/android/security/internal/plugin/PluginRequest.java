/*
 * Carries no fields and is built with its no-arg constructor only.
 */
package com.kuaishou.android.security.internal.plugin;

/**
 * One request to a security plugin; the plugin interfaces take it as an opaque value.
 */
public class PluginRequest {
    public PluginRequest() {
    }
}
