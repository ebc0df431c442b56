/*
 * Called from a background thread, at most once per code login, after the first non-empty code is
 * refused.
 */
package com.kwai.opensdk.login;

/**
 * Told when the server refuses the auth code of a code login; answer through the given listener
 * with a new code.
 */
public interface IKwaiOauthErrorListener {
    void onOauthCodeError(IKwaiOauthRefreshListener refreshListener);
}
