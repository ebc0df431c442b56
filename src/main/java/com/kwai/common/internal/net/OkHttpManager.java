/*
 * Builds and shares the OkHttp clients and requests the SDK sends with. A lazily built shared
 * client holds the timeouts, the ServerSetting interceptor and HttpCostInterceptor, and cookie
 * clients and every request path derive from it. Requests start from getDefaultRequestBuild, which
 * copies the default headers from KwaiHttpRequest. OkHttpCallBack shields callers' callbacks, and
 * ProgressRequestBody counts upload bytes. HttpProxyImpl runs blocking calls that fold in
 * NetworkUtil's once-cookie and return the body text or null.
 */
package com.kwai.common.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.NetworkUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONObject;

/**
 * The OkHttp side of the SDK's networking: one shared client (server setting, call cost monitor)
 * and request builders that carry the default headers.
 */
public class OkHttpManager {

    private static final String TAG = "OkHttpManager";
    /**
     * The body type for postFormJSON and postData.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * volatile so that the double-checked creation in defaultClient publishes a fully built client
     * to other threads.
     */
    private static volatile OkHttpClient sClient;

    private OkHttpManager() {
    }

    /**
     * The shared client. Every other client is derived from it with newBuilder(), so each keeps the
     * server setting and the cost monitor installed here.
     */
    private static OkHttpClient defaultClient() {
        if (sClient == null) {
            synchronized (OkHttpManager.class) {
                if (sClient == null) {
                    // The ServerSetting interceptor is an application interceptor, so it runs once
                    // per call before redirects and retries, while the cost interceptor runs on
                    // each network attempt.
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(ServerSetting.interceptor())
                            // a network interceptor sees the connection, so the remote ip is recorded
                            .addNetworkInterceptor(new HttpCostInterceptor())
                            .build();
                }
            }
        }
        return sClient;
    }

    /**
     * The shared client, or, given cookies (e.g. game_id and game_token), a client that sends them
     * in the Cookie header of each request.
     */
    public static OkHttpClient getOkHttpClient(Map<String, String> cookies) {
        if (cookies == null || cookies.isEmpty()) {
            return defaultClient();
        }
        // The cookie text is built once here, so later changes to the map don't reach this client.
        final String cookie = toCookie(cookies);
        // The added interceptor comes after ServerSetting's in the chain, since newBuilder keeps
        // the existing interceptors first.
        return defaultClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String old = request.header("Cookie");
                // An existing Cookie header is extended, not replaced: "a=1" plus "game_id=2"
                // becomes "a=1; game_id=2".
                String value = TextUtils.isEmpty(old) ? cookie : old + "; " + cookie;
                return chain.proceed(request.newBuilder().header("Cookie", value).build());
            }
        }).build();
    }

    /**
     * Joins the pairs in map order, skipping empty keys and null values: {a=1, b=null, c=3} gives
     * "a=1; c=3".
     */
    static String toCookie(Map<String, String> cookies) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    public static Map<String, String> getDefaultHeaders() {
        return new KwaiHttpRequest().getDefaultHeaders();
    }

    /**
     * A builder with the default headers set; the caller adds url, method and body.
     */
    public static Request.Builder getDefaultRequestBuild() {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : getDefaultHeaders().entrySet()) {
            // header() replaces any earlier value of the same name, and a null value becomes an
            // empty string because OkHttp rejects null header values.
            builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder;
    }

    public static String buildUrl(String url, Map<String, String> params) {
        return KwaiNetwork.buildUrl(url, params);
    }

    /**
     * Hands each result on to the given callback, logging failures under the caller's tag; an
     * exception thrown by the callback is logged instead of ending the network thread.
     */
    public static class OkHttpCallBack implements Callback {
        private final String tag;
        private final Callback callback;

        public OkHttpCallBack(String tag, Callback callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Logged first, so the failure is recorded even when no callback is given or the
            // callback throws.
            Flog.e(tag, "request fail " + call.request().url().encodedPath() + " " + e);
            if (callback != null) {
                try {
                    callback.onFailure(call, e);
                } catch (RuntimeException ex) {
                    Flog.e(tag, Log.getStackTraceString(ex));
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // With no callback the response is closed at once so that its connection is released;
            // otherwise closing is left to the callback.
            if (callback == null) {
                response.close();
                return;
            }
            // Only runtime exceptions are caught; an IOException from the callback goes on to
            // OkHttp.
            try {
                callback.onResponse(call, response);
            } catch (RuntimeException ex) {
                Flog.e(tag, Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Upload progress and result of a file upload.
     */
    public interface UploadListener {
        void onComplete(String domain, String uri);

        void onError(int errorCode, String errorMsg);

        /**
         * ProgressRequestBody reports upload progress through this: the bytes written so far, the
         * total, and whether all of them are written.
         */
        void onResponseProgress(long responseSize, long contentLength, boolean done);
    }

    /**
     * Sends a multipart body and reports the bytes written so far to the listener.
     */
    public static class ProgressRequestBody extends RequestBody {
        private final MultipartBody body;
        private final UploadListener listener;

        public ProgressRequestBody(MultipartBody body, UploadListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            // May be -1 when a part's length is unknown, and then done is never reported true.
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            // A new counting sink is made for each writeTo, so a retried upload reports from zero
            // again.
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        // Called for every chunk the body writes, on the thread sending the
                        // request. E.g. a total of 3000 sent in chunks of 2048 and 952 reports
                        // 2048, then 3000 with done true.
                        listener.onResponseProgress(written, total, total >= 0 && written >= total);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // The flush pushes what the buffer still holds through the counting sink; without it
            // the last bytes and the final progress call would be missing when writeTo returns.
            buffered.flush();
        }
    }

    /**
     * Blocking requests for the HttpProxy handed to the platform layer. Each returns the body of a
     * successful answer, else null. The once-cookies are NetworkUtil's, the store KwaiNetwork
     * reads too: set before a request, cleared with an empty map after it.
     */
    public static class HttpProxyImpl {

        private HttpProxyImpl() {
        }

        public static void setOnceCookie(Map<String, String> cookie) {
            NetworkUtil.setOnceCookie(cookie);
        }

        public static String get(String url, Map<String, String> params, Map<String, String> headers) {
            // The params go into the query through KwaiNetwork.buildUrl.
            return execute(build(buildUrl(url, params), headers).get());
        }

        public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            return execute(build(url, headers).post(form.build()));
        }

        public static String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
            // The map becomes one flat JSON object of string values; a null map sends {}.
            JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
            return execute(build(url, headers).post(RequestBody.create(JSON, json.toString())));
        }

        /**
         * The params go into the query; the data is the body as it is.
         */
        public static String postData(String url, Map<String, String> params, String data, Map<String, String> headers) {
            return execute(build(buildUrl(url, params), headers)
                    .post(RequestBody.create(JSON, data == null ? "" : data)));
        }

        private static Request.Builder build(String url, Map<String, String> headers) {
            // Caller headers are set after the defaults, so a caller value replaces a default of
            // the same name; a null value is sent empty and a null key is skipped.
            Request.Builder builder = getDefaultRequestBuild().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey() != null) {
                        builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            return builder;
        }

        private static String execute(Request.Builder builder) {
            Request request = builder.build();
            // The Cookie header is handed to NetworkUtil.getCookieOnce, and a non-empty result
            // replaces it; the shared client is used here, not a cookie client.
            String cookie = NetworkUtil.getCookieOnce(request.header("Cookie"));
            if (!TextUtils.isEmpty(cookie)) {
                request = request.newBuilder().header("Cookie", cookie).build();
            }
            Response response = null;
            try {
                response = defaultClient().newCall(request).execute();
                ResponseBody body = response.body();
                // body.string() reads the whole answer before finally closes the response; a
                // non-2xx status or a missing body logs the code and path and returns null.
                if (response.isSuccessful() && body != null) {
                    return body.string();
                }
                Flog.e(TAG, "request fail " + response.code() + " " + response.request().url().encodedPath());
            } catch (Exception e) {
                Flog.e(TAG, Log.getStackTraceString(e));
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return null;
        }
    }
}
