/*
 * Two outcome callbacks for init: onSuccess with the channel, or onError with a code and message.
 */
package com.kwai.common.internal.config;

/**
 * The game's listener for the result of SDK init.
 */
public interface AllInInitListener {

    /**
     * @param channel the channel the SDK was initialised for
     */
    void onSuccess(String channel);

    void onError(int code, String msg);
}
