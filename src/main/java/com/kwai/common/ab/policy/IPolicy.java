/*
 * Each shown implementation keeps its own per-key storage. Its getData returns null for a null key
 * or for a key it does not hold, so a null result does not tell a missing key from a policy that
 * ignores that source.
 */
package com.kwai.common.ab.policy;

/**
 * When an A/B value takes effect. The server names a key's policy by code; process(code) says
 * whether this policy owns it, and the load callbacks hand it the key's value from each source.
 */
public interface IPolicy {

    boolean process(int code);

    void onLoadConfigFromServer(String key, Object value);

    void onLoadConfigFromFile(String key, Object value);

    void onLogin(String key, Object value);

    void onLogout();

    Object getData(String key);
}
