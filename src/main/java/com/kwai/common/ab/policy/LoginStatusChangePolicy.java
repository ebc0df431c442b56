/*
 * Only onLogin fills the map and only onLogout empties it. getData therefore returns null before
 * the first login and after each logout, whatever the server or file sent.
 */
package com.kwai.common.ab.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Policy 3: values belong to the logged-in user. They take effect at login (the user's values
 * loaded then), server values fetched while logged in wait for the next login, and logout clears
 * them.
 */
public class LoginStatusChangePolicy implements IPolicy {
    public static final int CODE = 3;
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    @Override
    public boolean process(int code) {
        return code == CODE;
    }

    @Override
    public void onLoadConfigFromServer(String key, Object value) {
        // saved by ABConfigTask under the user's key; applied at the next login
    }

    @Override
    public void onLoadConfigFromFile(String key, Object value) {
    }

    @Override
    public void onLogin(String key, Object value) {
        // Login merges and does not clear. A key missing from this login keeps the value from an
        // earlier login unless a logout came in between.
        if (key != null && value != null) {
            data.put(key, value);
        }
    }

    @Override
    public void onLogout() {
        data.clear();
    }

    @Override
    public Object getData(String key) {
        return key == null ? null : data.get(key);
    }
}
