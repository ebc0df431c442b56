/*
 * Callbacks a game implements. onSuccess and onSwitchAccount both hand over the game token.
 */
package com.kwai.common.login;

/**
 * Receives the end of a login: the game token on success or after an account switch, or an error
 * code and message.
 */
public interface ILoginListener {
    void onSuccess(GameToken token);

    void onSwitchAccount(GameToken token);

    void onFail(int errorCode, String errorMsg);
}
