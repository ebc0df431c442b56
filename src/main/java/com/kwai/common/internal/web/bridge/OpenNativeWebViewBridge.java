/*
 * Opens a new AllInWebViewActivity with a visible title bar, loading the address given in the
 * "url" query parameter of the bridge command. It does nothing when that parameter is empty or
 * when the web view's context is not an Activity.
 */
package com.kwai.common.internal.web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

public class OpenNativeWebViewBridge extends BaseJSBridge {
    @Override
    public String getBridgeCommand() {
        return "openNativeWebview";
    }

    @Override
    public void executeIFrameJS(BaseWebView baseWebView, String url) {
        Uri uri = Uri.parse(url);
        String uriWebView = uri.getQueryParameter("url");
        if(TextUtils.isEmpty(uriWebView)) {
            return;
        }
        // Starting from the web view's own Activity avoids needing a new-task flag, so
        // non-Activity contexts are skipped rather than launched another way.
        if(baseWebView.getContext() instanceof Activity) {
            Activity activity = (Activity)baseWebView.getContext();
            Intent intent = new Intent(activity, AllInWebViewActivity.class);
            intent.putExtra("extra_need_show_title", true);
            intent.putExtra("webview_url", uriWebView);
            activity.startActivity(intent);
        }
    }
}
