package com.kuaishou.android.security.internal.plugin.bundle;

import com.kuaishou.android.security.base.exception.KSException;
import com.kuaishou.android.security.internal.plugin.PluginBase;
import com.kuaishou.android.security.internal.plugin.PluginName;
import com.kuaishou.android.security.internal.plugin.PluginRequest;

/**
 * Lifecycle operations for plugins, each keyed by request and name and returning a success flag.
 */
@PluginName(
        pluginName = "main"
)
public interface PluginInstaller extends PluginBase {
    /**
     * Every operation may throw KSException, so callers must handle failure as well as a false
     * result.
     */
    boolean install(PluginRequest request, String name, boolean flag) throws KSException;

    boolean uninstall(PluginRequest request, String name, boolean flag) throws KSException;

    boolean update(PluginRequest request, String name, boolean flag) throws KSException;

    boolean remove(PluginRequest request, String name, boolean flag) throws KSException;
}
