/*
 * JS bridge for the "customServiceSwitch" command. It answers the page, through the function named
 * in the request's "callback" query parameter, whether a customer-service URL is configured. It
 * does not open anything.
 */
package com.kwai.opensdk.kwaigame.client.feedback.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * "customServiceSwitch": tells the page whether customer service is available ({"enable": bool}).
 */
public class CustomServiceSwitchBridge extends BaseJSBridge {
    public static final String COMMAND = "customServiceSwitch";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        JSONObject data = new JSONObject();
        try {
            // "enable" is true exactly when the configured URL is non-empty, the same test
            // CustomServiceBridge applies before opening the page.
            data.put("enable", !TextUtils.isEmpty(ConfigTask.getCustomServiceUrl()));
        } catch (JSONException ignored) {
        }
        // The answer is sent through the function named in the request's callback parameter,
        // holding the web view only weakly.
        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()),
                Uri.parse(url).getQueryParameter("callback"), data, null);
    }
}
