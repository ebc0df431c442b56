/*
 * Times every HTTP call that passes through this OkHttp interceptor and records the outcome. Each
 * call gets an id, a wall-clock start time, its URL-encoded path, its status code and its elapsed
 * milliseconds, plus the remote address when a connection is known. After the call ends, whether
 * it succeeded or failed, these values are sent through SDKReport and stored through
 * MonitorHelper. Calls whose encoded path ends in "monitor" are not recorded.
 */
package com.kwai.common.internal.net;

import android.content.ContentValues;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.report.SDKReport;

import java.io.EOFException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public class HttpCostInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = "monitor";
    /**
     * Seeded from the clock when the class loads and shared by all instances, so ids keep rising
     * across calls and threads without repeating within one process.
     */
    private static final AtomicLong mCallId = new AtomicLong(System.currentTimeMillis());

    private static final boolean logHeaders = false;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        // Like eTime, this stays 0 when proceed throws, so a failed call is stored with error 0
        // and cost 0.
        Integer error = 0;
        long eTime = 0L;
        long callId = mCallId.getAndIncrement();
        long currentTimeMillis = System.currentTimeMillis();
        String cmd = chain.request().url().encodedPath();
        ContentValues actionValues = new ContentValues();
        try {
            Response response;
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                Flog.d(TAG, "HTTP FAILED: " + e);
                // Every failure, runtime ones included, leaves as an IOException, after the
                // finally block has recorded it.
                throw new IOException(e);
            }
            eTime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1);
            error = response.code();
            return response;
        }finally {
            // The finally block runs after the response is returned or the error is thrown. Its
            // own exceptions are swallowed, so recording never changes what the caller receives.
            try {
                // Encoding turns each '/' into %2F, so "/api/monitor" becomes "%2Fapi%2Fmonitor";
                // that still ends with "monitor", so the call is skipped.
                String cmdTemp = URLEncoder.encode(cmd, "UTF-8");
                if(!cmdTemp.endsWith("monitor")){
                    //存储到数据库中
                    actionValues.put("call_id", callId);
                    actionValues.put("clientTimestamp", currentTimeMillis);
                    actionValues.put("cmd", cmdTemp);
                    actionValues.put("errorCode", error);
                    actionValues.put("cost", eTime);
                    // When this chain has no connection, socket or address, remoteip is stored as
                    // an empty string.
                    if (chain != null && chain.connection() != null && chain.connection().socket() != null && chain.connection().socket().getInetAddress() != null)
                        actionValues.put("remoteip", chain.connection().socket().getInetAddress().getHostAddress());
                    else
                        actionValues.put("remoteip", "");
                    report(actionValues);
                    MonitorHelper.insert(actionValues);
                }
            } catch (Exception e){
            }
        }
    }

    boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes are copied, and at most 16 code points of them are checked;
            // any control character other than whitespace marks the data as not plain text.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Every value, numbers included, goes into the report as a string keyed by its column name.
     * Records with an empty cmd are not reported.
     */
    private void report(ContentValues actionValues) {
        String cmd = actionValues.getAsString("cmd");
        if(TextUtils.isEmpty(cmd)){
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : actionValues.keySet()){
            params.put(key, actionValues.getAsString(key));
        }
        SDKReport.report(cmd, params);
    }
}
