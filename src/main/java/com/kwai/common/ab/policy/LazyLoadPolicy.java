package com.kwai.common.ab.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Policy 2: the value a key has when it is first read stays for the rest of the run; later
 * arrivals only change keys not read yet.
 */
public class LazyLoadPolicy implements IPolicy {
    public static final int CODE = 2;
    /**
     * Receives every non-null arrival from any source, and the last one wins.
     */
    private final Map<String, Object> latest = new ConcurrentHashMap<>();
    /**
     * A key enters here at its first successful read and is never removed or replaced afterwards.
     */
    private final Map<String, Object> fixed = new ConcurrentHashMap<>();

    @Override
    public boolean process(int code) {
        return code == CODE;
    }

    private void put(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        latest.put(key, value);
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
        if (key == null) {
            return null;
        }
        // Example: the file gives k=A and getData(k) pins A; the server then puts B into latest,
        // but getData(k) still returns A. A key never read returns whatever latest holds now.
        Object value = fixed.get(key);
        if (value == null) {
            value = latest.get(key);
            if (value != null) {
                fixed.put(key, value);
            }
        }
        return value;
    }
}
