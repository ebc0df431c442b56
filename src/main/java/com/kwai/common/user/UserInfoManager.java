/*
 * Blocking queries for the logged-in game account. The profile comes through the typed
 * UserInfoRequest client, and the passport session through a raw GET whose JSON reply is parsed by
 * hand. Both methods choose the app id the same way, preferring MultiGame's current parasitic app
 * id and falling back to CommonConfig's. Neither throws: any failure is logged or ignored, and an
 * empty object is returned instead.
 */
package com.kwai.common.user;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.opensdk.allin.internal.utils.NetUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.opensdk.MultiGame;

/**
 * Fetches the player's profile from the game server; blocking, so call it off the main thread.
 */
public class UserInfoManager {

    private static final String TAG = "UserInfoManager";

    /**
     * @return the profile, or an empty User when the request fails
     */
    public static User queryUserInfo(String gameId, String gameToken) {
        // A non-empty id from MultiGame takes precedence; only a null or empty one falls back to
        // the configured app id.
        String appId = MultiGame.getInstance().getCurrentParasiticAppId();
        if (TextUtils.isEmpty(appId)) {
            appId = CommonConfig.getInstance().getAppId();
        }
        try {
            User user = KwaiHttp.ins().create(UserInfoRequest.class)
                    .requestUserInfo(appId, gameId, gameToken).requestSync();
            // A null result from requestSync falls through to the empty User, just as an exception
            // does, so callers only need to check isSuccess().
            if (user != null) {
                return user;
            }
        } catch (Exception e) {
            Flog.e(TAG, "queryUserInfo fail: " + e.getMessage());
        }
        return new User();
    }
    /**
     * The passport identity (service token, sid, user id) of the logged-in game account; blocking.
     * An empty PassportInfo when the request fails or the account has no passport.
     */
    public static PassportInfo requestPassportInfo(String uid, String gameId, String gameToken) {
        PassportInfo passportInfo = new PassportInfo();
        String appId = MultiGame.getInstance().getCurrentParasiticAppId();
        if (TextUtils.isEmpty(appId)) {
            appId = CommonConfig.getInstance().getAppId();
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);
        params.put("uid", uid);
        // Called with no extra headers. A null or empty body returns the untouched PassportInfo,
        // with all fields still null.
        String body = NetUtil.get(KwaiHttpHost.GAME.value() + "/game/passport-info", params, null);
        if (TextUtils.isEmpty(body)) {
            return passportInfo;
        }
        try {
            JSONObject json = new JSONObject(body);
            // Fields are copied only when result is 1. Any other result, including a missing key
            // that optInt reads as 0, leaves the object empty.
            if (json.optInt("result") == 1) {
                passportInfo.setServiceToken(json.optString("service_token"));
                passportInfo.setSid(json.optString("sid"));
                passportInfo.setUserId(json.optString("uid"));
            }
        } catch (Exception e) {
            // A body that is not valid JSON is only logged, and the still-empty PassportInfo is
            // returned.
            Flog.e(TAG, "requestPassportInfo fail: " + e.getMessage());
        }
        return passportInfo;
    }
}
