/*
 * Errors never surface as exceptions: encoding and network failures are logged through Flog and
 * end in the same null as an unsuccessful response, so callers cannot tell the cases apart. Each
 * call waits for the answer, so it belongs off the main thread. The two POST variants differ only
 * in how params become the body, and both share post().
 */
package com.kwai.opensdk.allin.internal.utils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.internal.net.base.Request;
import com.kwai.common.internal.net.base.RequestBody;
import com.kwai.common.internal.net.base.Response;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls of the login/account part: a GET with query parameters, a url-encoded form
 * POST and a JSON POST, each giving the body text or null on failure. They go through
 * KwaiNetwork, so the once-cookies set with NetworkUtil.setOnceCookie (or
 * BuzNetUtil.setOnceCookie) ride along.
 */
public class NetUtil {
    private static final String TAG = "NetUtil";

    private NetUtil() {
    }

    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        return KwaiNetwork.get(url, params, headers);
    }

    public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key or value are skipped rather than sent as empty.
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // Example: {a="1 2", b="x&y"} gives a=1+2&b=x%26y, and the pair order follows
                    // the map's iteration order.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                Flog.e(TAG, "form encode " + e.getMessage());
                return null;
            }
        }
        // With null or empty params, an empty form body is still posted.
        return post(url, RequestBody.createForm(form.toString()), headers);
    }

    public static String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
        JSONObject json = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null) {
                        // JSONObject.put with a null value removes the key, so null-valued entries
                        // are left out of the JSON too.
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                Flog.e(TAG, "json encode " + e.getMessage());
                return null;
            }
        }
        return post(url, RequestBody.createJson(json.toString()), headers);
    }

    private static String post(String url, RequestBody body, Map<String, String> headers) {
        try {
            Request request = new Request.Builder().post(body)
                    .headers(KwaiNetwork.getDefaultRequestBuild(headers)).url(url).build();
            Response response = KwaiNetwork.request(request);
            // Anything but a successful response falls through to the log line and null; the
            // status code is logged when a response exists.
            if (response != null && response.isSuccessful()) {
                return response.body();
            }
            Flog.e(TAG, "post failed " + url + " " + (response == null ? "" : response.code()));
        } catch (Exception e) {
            Flog.e(TAG, "post " + url + " " + e.getMessage());
        }
        return null;
    }
}
