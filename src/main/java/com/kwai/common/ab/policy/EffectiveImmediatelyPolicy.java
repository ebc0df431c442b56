/*
 * All three sources write through put into one map, and the latest write wins. getData reads that
 * map directly, and logout keeps every value.
 */
package com.kwai.common.ab.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Policy 1: a value takes effect as soon as it arrives, from any source.
 */
public class EffectiveImmediatelyPolicy implements IPolicy {
    public static final int CODE = 1;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    @Override
    public boolean process(int code) {
        return code == CODE;
    }

    private void put(String key, Object value) {
        if (key == null) {
            return;
        }
        // A null value removes the key because ConcurrentHashMap cannot hold null. Example: the
        // file gives x=5, then the server sends x=null; getData("x") now returns null.
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    @Override
    public void onLoadConfigFromServer(String key, Object value) {
        put(key, value);
    }

    @Override
    public void onLoadConfigFromFile(String key, Object value) {
        put(key, value);
    }

    @Override
    public void onLogin(String key, Object value) {
        put(key, value);
    }

    @Override
    public void onLogout() {
    }

    @Override
    public Object getData(String key) {
        return key == null ? null : data.get(key);
    }
}
