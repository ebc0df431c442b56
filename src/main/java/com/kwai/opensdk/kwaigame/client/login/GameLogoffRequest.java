/*
 * Fire-and-forget logoff for the current game token. The token's values are copied on the calling
 * thread before the background request starts. The caller can therefore clear the token right
 * after execute() without changing what is sent.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.kwai.common.login.GameToken;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.manager.GameTokenManager;

/**
 * Tells the server the current game token is logged off. The token is read when execute is
 * called (callers clear it right afterwards); the request itself runs in the background and its
 * answer is not awaited.
 */
public class GameLogoffRequest {

    public GameLogoffRequest() {
    }

    public void execute(Activity activity) {
        // Read synchronously, before any background work; with no login token there is nothing to
        // log off and no request is made.
        final GameToken token = KwaiAPIFactory.getGameToken();
        if (token == null) {
            return;
        }
        final String appId = KwaiAPIFactory.getAppId();
        final String gameId = token.getGameId();
        final String gameToken = token.getGameToken();
        // The logoff call runs on the AsyncTask executor, and its result is neither returned nor
        // reported.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameTokenManager.logoff(KwaiAPIFactory.getContext(), appId, gameId, gameToken);
            }
        });
    }
}
