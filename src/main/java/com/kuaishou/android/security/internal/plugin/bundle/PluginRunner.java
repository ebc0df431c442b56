package com.kuaishou.android.security.internal.plugin.bundle;

import com.kuaishou.android.security.base.exception.KSException;
import com.kuaishou.android.security.internal.common.PluginOptions;
import com.kuaishou.android.security.internal.plugin.PluginBase;
import com.kuaishou.android.security.internal.plugin.PluginName;
import com.kuaishou.android.security.internal.plugin.PluginRequest;

/**
 * Runs a plugin request; the two methods differ only in whether a KSException can reach the
 * caller.
 */
@PluginName(
    pluginName = "main"
)
public interface PluginRunner extends PluginBase {
    boolean execute(PluginRequest request, boolean flag, PluginOptions options) throws KSException;

    /**
     * Declares no checked exception, so failures must be reported through the return value.
     */
    boolean executeSafely(PluginRequest request, boolean flag, PluginOptions options);
}
