/*
 * A lazily created singleton keeps two copy-on-write lists: plugins registered through addPlugin,
 * and objects the default creator has handed out. getPluginInstance searches the registered
 * plugins first, then the earlier created objects, and only then asks the creator, keeping its
 * answer. getPluginList looks at registered plugins only.
 */
package com.kwai.common.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the plugin instances registered at start-up (SdkDataLoader) and hands them out by
 * interface. A lookup returns the first registered instance of the asked type, then whatever the
 * default creator gives; the answer is kept, so every caller gets the same instance.
 */
public class PluginsManager {

    /**
     * Serves what no registered plugin gives (KwaiMockDataRegistry installs one).
     */
    public interface DefaultPluginCreator {
        Object getPlugin(Class clz);
    }

    /**
     * Copy-on-write lets a lookup iterate while another thread registers, without locking. Order
     * of addition decides which match a lookup returns.
     */
    private final List<Object> mPlugins = new CopyOnWriteArrayList<Object>();
    /**
     * Keeps the creator's answers so a repeated lookup of one type does not ask the creator again.
     */
    private final List<Object> mCreated = new CopyOnWriteArrayList<Object>();
    private volatile DefaultPluginCreator mDefaultPluginCreator;

    private PluginsManager() {
    }

    public static PluginsManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setDefaultPluginCreator(DefaultPluginCreator creator) {
        mDefaultPluginCreator = creator;
    }

    /**
     * Registers one plugin instance; the same object is not added twice.
     */
    public void addPlugin(Object plugin) {
        // contains uses equals, so an object equal to one already held is skipped as well.
        if (plugin != null && !mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
        }
    }

    public <T> T getPluginInstance(Class<T> clz) {
        if (clz == null) {
            return null;
        }
        for (Object plugin : mPlugins) {
            // isInstance matches subtypes, so a plugin implementing several interfaces answers for
            // each of them, and the first registered match wins.
            if (clz.isInstance(plugin)) {
                return clz.cast(plugin);
            }
        }
        for (Object plugin : mCreated) {
            if (clz.isInstance(plugin)) {
                return clz.cast(plugin);
            }
        }
        DefaultPluginCreator creator = mDefaultPluginCreator;
        if (creator != null) {
            Object plugin = creator.getPlugin(clz);
            // A null or wrongly typed answer is not stored and the lookup returns null; the
            // creator is asked again on the next lookup.
            if (clz.isInstance(plugin)) {
                if (!mCreated.contains(plugin)) {
                    mCreated.add(plugin);
                }
                return clz.cast(plugin);
            }
        }
        return null;
    }

    /**
     * Every registered instance of the type, in registration order; never null.
     */
    public <T> List<T> getPluginList(Class<T> clz) {
        List<T> list = new ArrayList<T>();
        if (clz == null) {
            return list;
        }
        for (Object plugin : mPlugins) {
            if (clz.isInstance(plugin)) {
                list.add(clz.cast(plugin));
            }
        }
        return list;
    }

    private static class Holder {
        private static final PluginsManager INSTANCE = new PluginsManager();
    }
}
