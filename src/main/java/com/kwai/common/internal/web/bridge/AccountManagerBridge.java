/*
 * Opens the account manager view from a page command and answers the page asynchronously. The
 * callback name comes from the iframe URL's query. KwaiRouter is asked for the view, and its
 * handler later sends the string result back to the page's web view under that callback.
 */
package com.kwai.common.internal.web.bridge;

import android.net.Uri;

import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.BaseJSBridge;
import com.kwai.common.internal.web.BaseWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * "accountManager": opens the account manager view; its result goes back to the page's callback
 * as {"result": ...}.
 */
public class AccountManagerBridge extends BaseJSBridge {
    public static final String COMMAND = "accountManager";

    @Override
    public String getBridgeCommand() {
        return COMMAND;
    }

    @Override
    public void executeIFrameJS(final BaseWebView baseWebView, String url) {
        // Read before the asynchronous request and kept final so the response handler can still
        // address the page. A URL without a callback parameter gives null.
        final String callback = Uri.parse(url).getQueryParameter("callback");
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ACCOUNT_MANAGER)
                .request(new KwaiRouter.RouterResponse() {
                    @Override
                    public void handleResponse(String result) {
                        JSONObject data = new JSONObject();
                        try {
                            // A non-null key never makes put fail. With Android's JSONObject a
                            // null result removes the key, so the page then receives {}.
                            data.put("result", result);
                        } catch (JSONException ignored) {
                        }
                        // The web view goes to evaluateJavascript as a weak reference.
                        evaluateJavascript(new WeakReference<>(baseWebView.getWebView()), callback, data, null);
                    }
                });
    }
}
