/*
 * Handles the web page's "certification" command by opening a native certification view for a game
 * and sending its result back to the page. The game id and token come from the command URL's
 * query, with the current parasitic game's values from MultiGame used when they are missing. If
 * either value is still empty, the command is logged and dropped, and the page gets no callback.
 * The router's response string is parsed as JSON and passed to the JavaScript function named by
 * the URL's "callback" parameter.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;
import com.kwai.opensdk.MultiGame;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationBridge extends BaseJSBridge {
    public static final String COMMAND = "certification";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, String url) {
        // The parsed URI is final because the asynchronous response still needs it to read the
        // callback name.
        final Uri uri = Uri.parse(url);

        String gameId = uri.getQueryParameter("game_id");
        String gameToken = uri.getQueryParameter("game_token");
        if (TextUtils.isEmpty(gameId)) {
            Flog.e(COMMAND, "gameId from url is empty");
            gameId = MultiGame.getInstance().getCurrentParasiticGameId();
            if (TextUtils.isEmpty(gameId)) {
                Flog.e(COMMAND, "gameId in userDispatcher is empty");
                return;
            }
        }
        if (TextUtils.isEmpty(gameToken)) {
            Flog.e(COMMAND, "gameToken from url is empty");
            gameToken = MultiGame.getInstance().getCurrentParasiticGameToken();
            if (TextUtils.isEmpty(gameToken)) {
                Flog.e(COMMAND, "gameToken in userDispatcher is empty");
                return;
            }
        }
        // The app id always comes from MultiGame, even when the id and token were taken from the
        // URL.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_CERTIFICATION)
                .with("extra_appid", MultiGame.getInstance().getCurrentParasiticAppId())
                .with("extra_game_token", gameToken)
                .with("extra_game_id", gameId)
                .with("type", 5)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String error) {
                        try {
                            // A response that is not valid JSON is only logged, and the page's
                            // callback is never invoked.
                            JSONObject jsonObject = new JSONObject(error);
                            BaseJSBridge.evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), jsonObject, null);
                        } catch (JSONException e) {
                            Flog.e(COMMAND, Log.getStackTraceString(e));
                        }

                    }
                });
    }
}
