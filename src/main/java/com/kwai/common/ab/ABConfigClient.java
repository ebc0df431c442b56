/*
 * Singleton facade with no fields. isEnable reads ConfigTask's switch and getValue asks
 * ABConfigTask, so callers need neither class directly.
 */
package com.kwai.common.ab;

import com.kwai.common.internal.config.ConfigTask;

/**
 * Read side of the A/B config: on while the global config enables A/B tests; a value is the one
 * in effect under its key's policy (see ABConfigTask).
 */
public class ABConfigClient {
    /**
     * Created eagerly. It carries no state, so sharing the one instance is enough.
     */
    private static final ABConfigClient INSTANCE = new ABConfigClient();

    public static ABConfigClient getInstance() {
        return INSTANCE;
    }

    public boolean isEnable() {
        return ConfigTask.isABTestEnable();
    }

    public Object getValue(String key) {
        return ABConfigTask.getInstance().getConfig(key);
    }
}
