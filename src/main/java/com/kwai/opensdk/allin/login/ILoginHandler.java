/*
 * Callback contract that takes each finished login as a single GameLoginResponse.
 */
package com.kwai.opensdk.allin.login;

import com.kwai.common.login.GameLoginResponse;

/**
 * The screen waiting for a login result (KwaiAPIFactory.setLoginHandler): the partner app, QR,
 * tourist and third-party logins deliver their GameLoginResponse to it.
 */
public interface ILoginHandler {
    void onLoginResponse(GameLoginResponse response);
}
