/*
 * Called on the main thread with a page's message text; it is null when a bridge URL has no
 * message parameter.
 */
package com.kwai.common.internal.web;

/**
 * Receives the messages a page posts to a bridge registered with AllInWebViewClient.
 */
public interface AllInWebViewListener {

    void didReceiveJSMessage(String message);
}
