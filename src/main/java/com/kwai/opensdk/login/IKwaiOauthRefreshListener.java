/*
 * A non-empty code is tried once more, with no further retry.
 */
package com.kwai.opensdk.login;

/**
 * Takes a fresh auth code after the last one was refused; an empty code gives the login up.
 */
public interface IKwaiOauthRefreshListener {
    void oauthCodeReLogin(String authCode);
}
