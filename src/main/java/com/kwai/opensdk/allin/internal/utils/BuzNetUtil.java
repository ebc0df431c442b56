/*
 * Thin pass-throughs with no logic of their own: get and postFrom forward to NetUtil unchanged, so
 * their results, null on failure included, match NetUtil's.
 */
package com.kwai.opensdk.allin.internal.utils;

import com.kwai.common.utils.NetworkUtil;

import java.util.Map;

/**
 * The same blocking calls as NetUtil for the business requests (certification, gifts), plus the
 * once-cookie setter. The once-cookies live in one store, NetworkUtil's, which every client reads.
 */
public class BuzNetUtil {
    private BuzNetUtil() {
    }

    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return NetUtil.get(url, params, headers);
    }

    /**
     * Form-encodes params just as NetUtil.postFrom does, which means entries with a null key or
     * value are dropped.
     */
    public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
        return NetUtil.postFrom(url, params, headers);
    }

    /** Sets the cookies the next requests send; an empty map clears them. */
    public static void setOnceCookie(Map<String, String> cookies) {
        NetworkUtil.setOnceCookie(cookies);
    }
}
