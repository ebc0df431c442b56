/*
 * Exposes OkHttpManager's clients through a lazily created singleton.
 */
package com.kwai.common.internal.net;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The clients {@link KwaiHttp} sends its requests with. They are OkHttpManager's clients, so they
 * share its connection pool, the server setting and the call cost monitor.
 */
public class KwaiOKHttpManager {

    /**
     * The holder class is loaded on the first ins() call, so the instance is built once without
     * locking.
     */
    private static class Holder {
        private static final KwaiOKHttpManager INSTANCE = new KwaiOKHttpManager();
    }

    public static KwaiOKHttpManager ins() {
        return Holder.INSTANCE;
    }

    private KwaiOKHttpManager() {
    }

    public OkHttpClient getDefaultOKHttpClient() {
        return OkHttpManager.getOkHttpClient(null);
    }

    /**
     * A client that sends the given cookies with each request.
     */
    public OkHttpClient createOKHttpClient(Map<String, String> cookies) {
        // A null or empty map returns the shared client itself; any other map builds a new client
        // on each call.
        return OkHttpManager.getOkHttpClient(cookies);
    }
}
