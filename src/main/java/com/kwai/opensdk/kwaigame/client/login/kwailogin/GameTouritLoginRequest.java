/*
 * Visitor login step. It asks GameTokenManager for an anonymous account, a stand-alone one when
 * the login type is STAND_ALONE, and passes the response straight to the login view. The call
 * blocks on the network, so execute must run off the main thread.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.manager.GameTokenManager;

/**
 * Visitor login: asks the server for an anonymous account (a stand-alone one for STAND_ALONE)
 * and hands the answer to the login view. Runs on the caller's thread, which is a background one
 * (KwaiLoginPresenter.executeTouriteLoginReqeuest).
 */
public class GameTouritLoginRequest {
    private final KwaiLoginType loginType;

    public GameTouritLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    public void execute(KwaiLoginView loginView) {
        // A null view returns before any network call, so no anonymous account is created.
        if (loginView == null) {
            return;
        }
        // The boolean is true only for STAND_ALONE; every other login type asks for a normal
        // anonymous account.
        GameLoginResponse response = GameTokenManager.createAnonymous(KwaiAPIFactory.getContext(),
                KwaiAPIFactory.getAppId(), loginType == KwaiLoginType.STAND_ALONE);
        loginView.onLoginResponse(response);
    }
}
