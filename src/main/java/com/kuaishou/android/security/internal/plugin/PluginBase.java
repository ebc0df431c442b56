package com.kuaishou.android.security.internal.plugin;

/**
 * Marks a security plugin interface; each is named by its PluginName annotation.
 */
public interface PluginBase {
}
