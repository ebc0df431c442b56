/*
 * Only file loads fill the map; server, login and logout callbacks do nothing. The value getData
 * returns therefore changes only when onLoadConfigFromFile runs again.
 */
package com.kwai.common.ab.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Policy 4: only the values saved on disk when the app starts count; server values are saved by
 * ABConfigTask and take effect at the next cold start.
 */
public class ColdStartPolicy implements IPolicy {
    public static final int CODE = 4;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    @Override
    public boolean process(int code) {
        return code == CODE;
    }

    @Override
    public void onLoadConfigFromServer(String key, Object value) {
    }

    @Override
    public void onLoadConfigFromFile(String key, Object value) {
        // Null keys or values are dropped, since ConcurrentHashMap rejects both.
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    @Override
    public void onLogin(String key, Object value) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public Object getData(String key) {
        return key == null ? null : data.get(key);
    }
}
