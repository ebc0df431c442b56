/*
 * Sends one channel's log records as a protobuf POST to one of the configured hosts and turns the
 * reply into an UploadResult. A success needs HTTP 200 and a JSON body whose result is 1. Every
 * other outcome, including exceptions, moves hostIndex forward so the next call tries the next
 * host. OkHttp calls run synchronously on the caller's thread, with 10-second connect and read
 * timeouts.
 */
package com.kuaishou.android.vader.uploader;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.config.LogResponse;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kwai.common.internal.net.ServerSetting;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a batch of logs ({@link LogBatch}, protobuf) to the log host, trying the configured hosts
 * in turn: the first that fails is left for the next. The server answers JSON
 * {"result":1, "nextRequestPeriodInMs":..., "logPolicy":"NORMAL"|"DEGRADE"}; any other result or
 * HTTP status counts as a failed upload.
 */
public class LogUploader {
    public static final String UPLOAD_PATH = "/rest/log/sdk/collect";
    private static final String TAG = "LogUploader";
    private static final MediaType PROTOBUF = MediaType.parse("application/x-protobuf");

    private final VaderConfig config;
    private final OkHttpClient client;
    private final Gson gson = new Gson();
    /**
     * Counts failed uploads, never reset. Taken modulo the host count, it picks the host for the
     * next call.
     */
    private volatile int hostIndex;

    public LogUploader(VaderConfig config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .addInterceptor(ServerSetting.interceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public UploadResult upload(Channel channel, List<LogRecord> records, UploadInfo info) {
        // With hosts [a, b] and hostIndex 3, 3 % 2 is 1, so b is used.
        String host = config.hosts().get(hostIndex % config.hosts().size());
        byte[] body = MessageNano.toByteArray(LogBatch.of(channel.getValue(), info.degrade(), records));
        Request request = new Request.Builder()
                .url("https://" + host + UPLOAD_PATH + "?channel=" + channel.name())
                .post(RequestBody.create(PROTOBUF, body))
                .build();
        try (Response response = client.newCall(request).execute()) {
            // The body is read even on failure, so it can be logged.
            String text = response.body() == null ? "" : response.body().string();
            if (response.code() == 200) {
                JsonObject json = gson.fromJson(text, JsonObject.class);
                // A missing result, a non-1 result or an empty body all fall through as a failure.
                if (json != null && json.has("result") && json.get("result").getAsInt() == 1) {
                    // The same JSON object is bound to LogResponse to carry the server's interval
                    // and policy.
                    return UploadResult.success(gson.fromJson(json, LogResponse.class));
                }
            }
            Log.w(TAG, "upload refused: " + response.code() + " " + text);
        } catch (Exception e) {
            Log.w(TAG, "upload failed: " + e);
            config.logger().exception(e);
        }
        // Reached by every path that did not return success: a refusal, a bad body or an
        // exception.
        hostIndex++;
        return UploadResult.failure();
    }
}
