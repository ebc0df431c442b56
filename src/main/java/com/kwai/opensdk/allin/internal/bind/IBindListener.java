/*
 * Success carries no data; failure gives an error code and a message.
 */
package com.kwai.opensdk.allin.internal.bind;

/**
 * The game-side listener of binding the current account to a partner account.
 */
public interface IBindListener {
    void onSuccess();

    void onFail(int errorCode, String msg);
}
