/*
 * Turns a page command into a new AllInWebViewActivity showing the customer-service chat. The
 * session id, title and extra come from the iframe URL's query. The session id and extra are
 * appended to the configured IM URL, while the title travels as an intent extra. showChatPage is
 * public, so it can also be called without a page.
 */
package com.kwai.common.internal.web.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

/**
 * "customServiceIM": opens the customer-service chat page (ConfigTask's IM URL) for a session.
 */
public class CustomServiceIMBridge extends BaseJSBridge {
    public static final String COMMAND = "customServiceIM";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        // A missing query parameter comes back as null, which the empty checks in showChatPage
        // skip.
        Uri uri = Uri.parse(url);
        showChatPage(uri.getQueryParameter("session_id"), uri.getQueryParameter("title"), uri.getQueryParameter("extra"));
    }

    /** Opens the chat page; nothing opens while the config has no IM URL. */
    public void showChatPage(String sessionId, String title, String extra) {
        String imUrl = ConfigTask.getCustomServiceIMUrl();
        if (TextUtils.isEmpty(imUrl)) {
            return;
        }
        // buildUpon keeps any query the configured URL already has and appends after it. A URL
        // ending in ?a=1 with session s and an empty extra becomes ...?a=1&session_id=s.
        Uri.Builder builder = Uri.parse(imUrl).buildUpon();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.appendQueryParameter("session_id", sessionId);
        }
        if (!TextUtils.isEmpty(extra)) {
            builder.appendQueryParameter("extra", extra);
        }
        // The main activity is preferred when it exists, and the application context is used
        // otherwise.
        Context context = GlobalData.getMainActivity() != null ? GlobalData.getMainActivity() : GlobalData.getContext();
        Intent intent = new Intent(context, AllInWebViewActivity.class);
        intent.putExtra("webview_url", builder.build().toString());
        intent.putExtra("extra_title", title);
        // Android throws when an activity is started from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that fallback case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
