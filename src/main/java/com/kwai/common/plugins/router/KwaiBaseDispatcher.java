/*
 * Subclasses fix T by extending with a concrete type. getPluginClass climbs the class chain to the
 * first superclass written as KwaiBaseDispatcher<...> and reads its type argument, and findPlugin
 * asks PluginsManager for that type. getPlugin keeps the answer in a volatile field and looks
 * again while it is still null.
 */
package com.kwai.common.plugins.router;

import com.kwai.common.plugins.PluginsManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the dispatchers that route the public API to one plugin interface T, named by the
 * subclass's type argument. The plugin is looked up on first use, so a dispatcher works whether
 * or not init() ran.
 */
public abstract class KwaiBaseDispatcher<T> {

    private volatile T mPlugin;

    public KwaiBaseDispatcher() {
    }

    /**
     * Looks the plugin up again (after plugins were registered).
     */
    public void init() {
        // Overwrites the kept plugin, even with null, so a plugin registered after the first
        // lookup can be picked up.
        mPlugin = findPlugin();
    }

    public T getPlugin() {
        T plugin = mPlugin;
        if (plugin == null) {
            plugin = findPlugin();
            mPlugin = plugin;
        }
        return plugin;
    }

    @SuppressWarnings("unchecked")
    private T findPlugin() {
        Class<T> clz = getPluginClass();
        if (clz == null) {
            return null;
        }
        return PluginsManager.getInstance().getPluginInstance(clz);
    }

    @SuppressWarnings("unchecked")
    private Class<T> getPluginClass() {
        Class<?> cls = getClass();
        while (cls != null && cls != Object.class) {
            Type type = cls.getGenericSuperclass();
            // Compares the raw type, so KwaiCashDispatcher extends KwaiBaseDispatcher<ICash>
            // yields ICash. If the argument is a type variable, as in an intermediate generic
            // subclass, no class is found and null comes back.
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == KwaiBaseDispatcher.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
                // A parameterized argument such as List<String> resolves to its raw class, here
                // List.
                if (arg instanceof ParameterizedType) {
                    return (Class<T>) ((ParameterizedType) arg).getRawType();
                }
                return null;
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
