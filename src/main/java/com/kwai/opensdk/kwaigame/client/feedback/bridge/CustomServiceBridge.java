/*
 * JS bridge for the "customService" command. When a page sends it, the bridge reads the configured
 * customer-service URL and opens it in a new AllInWebViewActivity. It always answers the page
 * through the JS function named in the request's "callback" query parameter, with a result of 1 or
 * 0.
 */
package com.kwai.opensdk.kwaigame.client.feedback.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * "customService": opens the customer-service page; the callback gets {"result": 1} when it
 * opened, {"result": 0} when no page is configured.
 */
public class CustomServiceBridge extends BaseJSBridge {
    public static final String COMMAND = "customService";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        String serviceUrl = ConfigTask.getCustomServiceUrl();
        boolean opened = false;
        // Two conditions must both hold to open the page: a non-empty configured URL and a web
        // view whose context is an Activity. Otherwise nothing opens and the answer is 0.
        if (!TextUtils.isEmpty(serviceUrl) && baseWebView.getContext() instanceof Activity) {
            Activity activity = (Activity) baseWebView.getContext();
            Intent intent = new Intent(activity, AllInWebViewActivity.class);
            intent.putExtra("webview_url", serviceUrl);
            activity.startActivity(intent);
            opened = true;
        }
        JSONObject data = new JSONObject();
        try {
            // put with an int key value cannot realistically throw here, so the empty catch only
            // satisfies the checked exception.
            data.put("result", opened ? 1 : 0);
        } catch (JSONException ignored) {
        }
        // The web view is passed weakly, and the callback name comes from the request URL, e.g.
        // "...?callback=cb" calls cb with {"result":1}.
        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()),
                Uri.parse(url).getQueryParameter("callback"), data, null);
    }
}
