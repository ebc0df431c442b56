/*
 * A single shared instance answers two lifecycle events, login success and a return to the
 * foreground, with the same query. The query stops early when feedback is disabled or no game id
 * is known. Otherwise a worker sends a GET with the app, game and game-user ids plus the game
 * token header. On a reply whose result is 1, it passes has_new to every registered listener.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether customer service has answered the player's feedback, after login and whenever the
 * game comes back to the foreground, and tells the feedback listeners (the float view's red dot).
 */
public class UserFeedBackStatusTask extends TaskDespatchManager.Task {

    private static final String TAG = "UserFeedBackStatusTask";

    /**
     * Built eagerly; the private constructor keeps it the only instance.
     */
    private static final UserFeedBackStatusTask INSTANCE = new UserFeedBackStatusTask();

    private UserFeedBackStatusTask() {
    }

    public static UserFeedBackStatusTask getInstance() {
        return INSTANCE;
    }

    @Override
    public void onLoginSuccess() {
        queryNewReply();
    }

    @Override
    public void onForeground() {
        queryNewReply();
    }

    private void queryNewReply() {
        if (!AllInFeedBackClient.isFeedBackEnable()) {
            return;
        }
        // Read on the calling thread and captured for the worker. The game token, by contrast, is
        // read on the worker when the request is built.
        final String gameId = KwaiUserDispatcher.getInstance().getGameId();
        if (TextUtils.isEmpty(gameId)) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", DataUtil.getAppId());
                params.put("game_id", gameId);
                params.put("game_user_id", String.valueOf(AllInFeedBackClient.getGameUserId()));
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("game_token", KwaiUserDispatcher.getInstance().getGameToken());
                String reply = KwaiNetwork.get(KwaiGameConstant.getHasNewReplayUrl(), params, headers);
                // A null or empty reply is dropped without telling the listeners, so their last
                // state stands.
                if (TextUtils.isEmpty(reply)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.optInt("result") != 1) {
                        return;
                    }
                    // optBoolean gives false when the key is absent, so a successful reply without
                    // has_new tells listeners false.
                    boolean hasNew = json.optBoolean("has_new");
                    // Listeners are called on the worker thread, not the UI thread.
                    for (AllInFeedBackListener listener : AllInFeedBackClient.getAllInFeedBackListener()) {
                        listener.onNewReplyChange(hasNew);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON ends here and is only logged.
                    Flog.e(TAG, "feedback status reply: " + e.getMessage());
                }
            }
        });
    }
}
