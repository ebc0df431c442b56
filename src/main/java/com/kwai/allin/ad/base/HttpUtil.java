/*
 * Performs blocking HTTP GET requests and returns the response body as a string, or an empty
 * string on any failure. A single shared instance implements OnHttpProxy. The callback form runs
 * the blocking form and then hands its result to the callback on the same thread.
 */
package com.kwai.allin.ad.base;

import android.text.TextUtils;

import com.kwai.allin.ad.JsonUtil;
import com.kwai.allin.ad.OnHttpProxy;
import com.kwai.common.internal.net.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil implements OnHttpProxy {

    private static final String TAG = "HttpUtil";

    private static final HttpUtil util = new HttpUtil();

    public static HttpUtil getInstance() {
        return util;
    }


    @Override
    public void onRequest(String url, Map<String, String> header, OnProxyResult result) {
        // The request blocks the calling thread before the callback runs, and Android rejects
        // network access on the main thread.
        String json = onRequest(url, header);
        if (result != null) {
            result.onResult(json);
        }
    }

    @Override
    public String onRequest(String url, Map<String, String> header) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        InputStream inStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            // The URL passes through ServerSetting.rewrite before connecting; timeouts are 5 s for
            // reads and 10 s for connecting.
            URL httpUrl = new URL(ServerSetting.rewrite(url));
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            // Each header entry is set as a request property, replacing any earlier value for the
            // same key.
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    conn.setRequestProperty(key, header.get(key));
                }
            }
            Log.d(TAG, "url:" + httpUrl.toString());
            int responseCode = conn.getResponseCode();
            // Only 301 is followed here, by recursion with the same headers. A Location equal to
            // the URL is logged and gives ""; a missing Location
            // throws, is caught and gives "". Other 3xx codes return "".
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String turnTo = conn.getHeaderField("Location");
                if (turnTo.equals(url)) {
                    Log.e("requestImpl", "重定向问题：url和重定向url相同");
                    return "";
                }
                return onRequest(turnTo, header);
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = conn.getInputStream();
                outStream = new ByteArrayOutputStream();
                // The body is copied in 4 KB chunks and decoded with the platform default charset
                // by ByteArrayOutputStream.toString().
                byte[] buffer = new byte[4096];
                int len = -1;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                String result = outStream.toString();
                Log.d(TAG, "OnResult: " + JsonUtil.formatDataFromJson(result));
                return result;
            } else {
                Log.e(TAG, responseCode + " " + conn.getRequestMethod() + " " + conn.getResponseMessage() + " ");
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "网络请求失败" + e.getMessage());
        } finally {
            // Both streams are closed here on every path, including the early returns and the
            // recursive redirect.
            close(inStream);
            close(outStream);
        }

        return "";
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
