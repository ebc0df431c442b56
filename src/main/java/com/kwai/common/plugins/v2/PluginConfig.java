/*
 * The fields are package-private, so code in this package reads path and listener directly; only
 * context has a getter. Nothing here checks that the three are set.
 */
package com.kwai.common.plugins.v2;

import android.content.Context;

/**
 * What Pm loads: the context, the assets path of the plugin file or folder, and who to tell.
 */
public class PluginConfig {

    Context context;
    String path;
    PluginListener listener;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }
}
