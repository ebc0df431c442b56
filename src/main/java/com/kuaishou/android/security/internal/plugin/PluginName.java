/*
 * RUNTIME retention lets the name be read by reflection from the interface's class, and the target
 * allows it on types only.
 */
package com.kuaishou.android.security.internal.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The name a plugin interface is looked up by (e.g. "main"), kept at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PluginName {
    String pluginName();
}
