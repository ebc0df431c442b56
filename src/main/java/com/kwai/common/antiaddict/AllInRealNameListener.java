/*
 * Three callbacks. onQueryResult receives the queried state as a raw string, not as a parsed
 * AddictionInfo.
 */
package com.kwai.common.antiaddict;

/**
 * The game's listener for real-name registration and for the anti-addiction query: onSuccess when
 * the player is certified, onError with a code otherwise, onQueryResult with the queried state.
 */
public interface AllInRealNameListener {

    void onSuccess();

    void onError(int code, String msg);

    void onQueryResult(String result);
}
