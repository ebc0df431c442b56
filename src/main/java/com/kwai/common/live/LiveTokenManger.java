/*
 * Fetches a live-streaming token for a game user by calling an endpoint on the login host and
 * copying the JSON reply into a LiveInfo. One lazily created instance is shared through
 * getInstance. The fetch method keeps no state between calls and blocks on the network request. It
 * returns a new LiveInfo on every call, and that object's result code shows which path was taken.
 */
package com.kwai.common.live;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttpRequest;
import com.kwai.common.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播相关的token mamage
 */
public class LiveTokenManger {
    private static final String TAG = "LiveTokenManger";

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and JVM class initialization makes that creation happen once even across threads.
     */
    private static class LiveTokenMangerHolder {
        private static LiveTokenManger INSTANCE = new LiveTokenManger();
    }

    public static LiveTokenManger getInstance() {
        return LiveTokenMangerHolder.INSTANCE;
    }

    private LiveTokenManger() {
    }

    /**
     * 获取直播token
     */
    public LiveInfo getLiveToken(Context context, String appId, String gameId, String gameToken, boolean isAnchor) {
        // Every exit returns this object; only its result code is set on every path.
        LiveInfo liveInfo = new LiveInfo();
        // An empty identifier skips the request and gives -1001; this is checked before
        // connectivity, so a missing argument is reported even when offline.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            liveInfo.setResultCode(-1001);
            return liveInfo;
        }
        // A null network type is treated as no connection and gives -1000 without sending a
        // request.
        if (NetworkUtil.getNetWorkType(context) == null) {
            liveInfo.setResultCode(-1000);
            return liveInfo;
        }
        String url = null;
        // Anchors use the live token path and everyone else uses the watch path; both use the same
        // host and the same three query parameters.
        if (isAnchor){
            url = CommonConstant.getLoginHost()+"/game/live/token";
        }else {
            url = CommonConstant.getLoginHost()+"/game/watch-live/token";
        }
        Map<String, String> params = new HashMap<>(3);
        params.put("app_id",appId);
        params.put("game_id", gameId);
        params.put("game_token", gameToken);
        KwaiHttpRequest request = new KwaiHttpRequest();
        String response = NetworkUtil.get(url, params, request.getDefaultHeaders());
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing result field reads as 0, and the server's result and message are
                // copied as they are, so any non-1 code reaches the caller unchanged; user fields
                // are filled only when result is 1.
                int result = jsonObject.optInt("result", 0);
                String errorMsg = jsonObject.optString("error_msg");
                liveInfo.setResultCode(result);
                liveInfo.setErrorMsg(errorMsg);
                if (result == 1) {
                    liveInfo.setUserId(jsonObject.optString("uid"));
                    liveInfo.setServiceToken(jsonObject.optString("service_token"));
                    liveInfo.setSsecurity(jsonObject.optString("ssecurity"));
                    liveInfo.setUserIcon(jsonObject.optString("user_head"));
                    liveInfo.setUserGender(jsonObject.optString("user_gender"));
                    liveInfo.setUserName(jsonObject.optString("user_name"));
                    liveInfo.setLiveCertificate(jsonObject.optBoolean("live_certificate", false));
                    liveInfo.setCertificateUrl(jsonObject.optString("certificate_url", ""));
                    liveInfo.setCertificateSid(jsonObject.optString("certificate_sid", ""));
                    liveInfo.setCertificateToken(jsonObject.optString("certificate_token", ""));
                    liveInfo.setCertificateKpn(jsonObject.optString("certificate_kpn", ""));
                }
                return liveInfo;
            } catch (Throwable throwable) {
                // A parse failure is only logged and falls through to -10002, the same code an
                // empty response gets.
                Flog.e(TAG, " verificationGameToken " + throwable.toString());
            }
        }
        liveInfo.setResultCode(-10002);
        return liveInfo;
    }

}
