/*
 * Callbacks one AllInWebViewClient makes to its owner. All but onDestroy pass the client, so one
 * listener can serve several clients.
 */
package com.kwai.common.internal.web;

import android.webkit.WebSettings;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;

public interface AllInWebViewClientListener {

    /**
     * Called once per new WebView, after JavaScript and DOM storage are enabled.
     */
    void initWebSetting(AllInWebViewClient allInWebViewClient, WebSettings settings);

    /** true stops the URL from loading. */
    boolean shouldDenyRequest(AllInWebViewClient allInWebViewClient, String url);

    void didStartLoad(AllInWebViewClient allInWebViewClient);

    void didFinishLoad(AllInWebViewClient allInWebViewClient);

    void onDestroy();

    void didClickWebViewShareOption(AllInWebViewClient allInWebViewClient, AllInWebViewShareOption shareOption);
}
