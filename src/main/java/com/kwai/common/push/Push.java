/*
 * An implementation subclasses Push, is registered as a plugin and is found through getImpl.
 * register, ackArrive and ackClick each build app_id and push_type parameters and add the token or
 * message id. They then POST to the URL KwaiGameConstant.getPushUrl gives for that type, returning
 * true only when the JSON answer's result is 1.
 */
package com.kwai.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Push plugin: an implementation for a push provider is a plugin (PluginsManager) started at app
 * create. It tells the server the device's push token (register) and which messages arrived and
 * were clicked (ack_arrive / ack_click) through the helpers here.
 */
public abstract class Push {
    private static final String TAG = "Push";

    /** The push plugin of this app, or null when none is configured. */
    public static Push getImpl() {
        // Looked up on every call; with no registered Push, the default creator may supply one,
        // and otherwise the result is null.
        return PluginsManager.getInstance().getPluginInstance(Push.class);
    }

    public abstract void initOnAppCreate(Context context);

    protected boolean register(PushChannel channel, String token) {
        Map<String, String> params = baseParams(channel);
        // A null token or message id is sent as an empty string, keeping null out of the form.
        params.put("token", token == null ? "" : token);
        return post("register", params);
    }

    protected boolean ackArrive(PushChannel channel, String messageId) {
        Map<String, String> params = baseParams(channel);
        params.put("message_id", messageId == null ? "" : messageId);
        return post("ack_arrive", params);
    }

    protected boolean ackClick(PushChannel channel, String messageId) {
        Map<String, String> params = baseParams(channel);
        params.put("message_id", messageId == null ? "" : messageId);
        return post("ack_click", params);
    }

    private static Map<String, String> baseParams(PushChannel channel) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", DataUtil.getAppId());
        // A null channel sends PushChannel.UNKNOWN's type, so every request carries push_type.
        params.put("push_type", String.valueOf(channel == null ? PushChannel.UNKNOWN.mType : channel.mType));
        return params;
    }

    /** Blocking; true when the server answered result 1. */
    private static boolean post(String type, Map<String, String> params) {
        try {
            String body = OkHttpManager.HttpProxyImpl.postFrom(KwaiGameConstant.getPushUrl(type), params, OkHttpManager.getDefaultHeaders());
            // optInt gives 0 when result is missing or not numeric, so such answers count as
            // failure; a body that is not JSON throws and is caught below.
            return !TextUtils.isEmpty(body) && new org.json.JSONObject(body).optInt("result") == 1;
        } catch (Exception e) {
            Flog.e(TAG, type + " failed " + e.getMessage());
            return false;
        }
    }
}
