/*
 * execute starts one background attempt with the stored code and returns true at once; the outcome
 * arrives later as an intent. Each attempt either exchanges the code through
 * GameTokenManager.loginByKwai or, for an empty code, builds a -1001 response locally. Only the
 * first attempt may pass a refusal to the error listener. The replacement code it gets back is
 * tried once with retry turned off, so a login retries at most once. Every ending goes through
 * deliver, which stamps the command and starts the host's handler activity.
 */
package com.kwai.opensdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.manager.GameTokenManager;

/**
 * Login with an OAuth code the host already holds (the cloud-game run mode): the code is
 * exchanged for a game token; when the server refuses it the error listener is asked for a new
 * code, and an empty one ends the login with the refusal. The result goes to the host's
 * KwaiHandlerActivity like every other login.
 */
public class GameOauthLoginRequest extends CoreRequest {
    private static final String TAG = "GameOauthLoginRequest";
    private final String authCode;
    /**
     * May be null; a refusal is then delivered directly without asking for a new code.
     */
    private final IKwaiOauthErrorListener errorListener;

    public GameOauthLoginRequest(String authCode, IKwaiOauthErrorListener errorListener) {
        this.authCode = authCode;
        this.errorListener = errorListener;
    }

    @Override
    public String getCommand() {
        return "kwai.localtoken.login";
    }

    @Override
    public boolean execute(final Activity activity) {
        // Without an activity there is no context for the exchange and nothing to start the result
        // from, so the request is refused before any work starts.
        if (activity == null) {
            return false;
        }
        login(activity, authCode, true);
        return true;
    }

    /**
     * mayRetry is true only for the call from execute; the call made with a replacement code
     * passes false.
     */
    private void login(final Activity activity, final String code, final boolean mayRetry) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameLoginResponse response;
                if (TextUtils.isEmpty(code)) {
                    response = new GameLoginResponse();
                    response.setErrorCode(-1001);
                    response.setErrorMsg("auth code is empty");
                } else {
                    response = GameTokenManager.loginByKwai(activity.getApplicationContext(), "ks",
                            KwaiAPIFactory.getAppId(), code);
                }
                // An empty code never reaches the listener, even on the first pass. Example: the
                // first code is refused and the listener answers "abc", which is refused too; that
                // second pass has mayRetry false and delivers the second refusal.
                if (!response.isSuccess() && mayRetry && !TextUtils.isEmpty(code) && errorListener != null) {
                    // Kept so that an empty replacement code delivers the server's original
                    // refusal rather than a new -1001.
                    final GameLoginResponse refused = response;
                    errorListener.onOauthCodeError(new IKwaiOauthRefreshListener() {
                        @Override
                        public void oauthCodeReLogin(String newCode) {
                            if (TextUtils.isEmpty(newCode)) {
                                deliver(activity, refused);
                            } else {
                                // Starts a new background attempt, whichever thread the listener
                                // answers on.
                                login(activity, newCode, false);
                            }
                        }
                    });
                    // Delivery now waits on the refresh callback; until it is called, nothing
                    // reaches the handler activity.
                    return;
                }
                deliver(activity, response);
            }
        });
    }

    private void deliver(Activity activity, GameLoginResponse response) {
        response.setCommand(getCommand());
        Intent data = new Intent();
        // The target is built from the host package: com.example.game gives
        // com.example.game.kwai.KwaiHandlerActivity.
        data.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
        response.toIntent(data);
        try {
            activity.startActivity(data);
        } catch (Exception e) {
            // If the host lacks that activity, the failure is only logged and the result is lost.
            Log.e(TAG, "deliver login result failed " + e.getMessage());
        }
    }
}
