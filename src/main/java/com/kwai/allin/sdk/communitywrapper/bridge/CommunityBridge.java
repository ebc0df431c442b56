/*
 * Handles the "community" bridge command. It reads the "url" and "callback" query parameters from
 * the iframe URL, starts AllInWebViewActivity with that page when it can, and always answers the
 * callback with the result flag.
 */
package com.kwai.allin.sdk.communitywrapper.bridge;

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
 * "community": opens the community page given in "url" when a community provider is configured;
 * the callback gets {"result": 1} when it opened, else {"result": 0}.
 */
public class CommunityBridge extends BaseJSBridge {
    public static final String COMMAND = "community";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        Uri uri = Uri.parse(url);
        String page = uri.getQueryParameter("url");
        boolean opened = false;
        // All three conditions must hold. For example, a web view whose context is not an Activity
        // gets result 0 even with a provider configured and a page given.
        if (!TextUtils.isEmpty(ConfigTask.getCommunityProvider()) && !TextUtils.isEmpty(page)
                && baseWebView.getContext() instanceof Activity) {
            Activity activity = (Activity) baseWebView.getContext();
            Intent intent = new Intent(activity, AllInWebViewActivity.class);
            intent.putExtra("webview_url", page);
            activity.startActivity(intent);
            opened = true;
        }
        JSONObject data = new JSONObject();
        // put with a non-null key and an int value does not throw, so the catch only satisfies the
        // checked exception.
        try {
            data.put("result", opened ? 1 : 0);
        } catch (JSONException ignored) {
        }
        // The answer is sent whether or not the page opened, to the function named by the URL's
        // callback parameter.
        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), uri.getQueryParameter("callback"), data, null);
    }
}
