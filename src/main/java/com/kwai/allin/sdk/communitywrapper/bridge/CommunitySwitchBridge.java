/*
 * Handles the "communitySwitch" bridge command. It reads the configured community provider once
 * and answers the page's callback with whether it is set and its name.
 */
package com.kwai.allin.sdk.communitywrapper.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * "communitySwitch": tells the page whether a community provider is configured
 * ({"enable": bool, "provider": name}).
 */
public class CommunitySwitchBridge extends BaseJSBridge {
    public static final String COMMAND = "communitySwitch";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        String provider = ConfigTask.getCommunityProvider();
        JSONObject data = new JSONObject();
        try {
            // A null or empty provider both give "enable": false.
            data.put("enable", !TextUtils.isEmpty(provider));
            // A null provider is sent as "", so the page always receives a string.
            data.put("provider", provider == null ? "" : provider);
        } catch (JSONException ignored) {
        }
        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()),
                Uri.parse(url).getQueryParameter("callback"), data, null);
    }
}
