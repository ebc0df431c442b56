/*
 * Wraps an OkHttp Call so that each synchronous or enqueued run becomes one API cost stat event
 * handed to Kanas. Both execute and enqueue note an elapsedRealtime start and let the wrapped call
 * run. The result then goes to reportResponse, or the IOException goes to reportException. Each of
 * those fills the outcome-specific fields and passes the event to reportCallStat, which adds the
 * shared fields and decides whether to submit it. Phase timings are read from request tags written
 * by NetworkTimingInterceptor, with 0 passed as the fallback for each.
 */
package com.kwai.kanas.network;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.network.RequestTagUtil;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@Deprecated
public class LoggedCall implements Call {
    /**
     * Lower-case token looked for in the Connection response header; String.contains is
     * case-sensitive, so a value written as "Keep-Alive" does not match.
     */
    private static final String KEEP_ALIVE = "keep-alive";
    /**
     * Shared by all instances for the success sampling in reportCallStat.
     */
    private static final Random random = new Random();

    /**
     * The delegate; cancel, isCanceled, timeout, isExecuted and request forward to it unchanged,
     * while execute, enqueue and clone add logging.
     */
    public final Call mRawCall;

    public LoggedCall(Call realCall) {
        this.mRawCall = realCall;
    }

    @Override
    public void cancel() {
        mRawCall.cancel();
    }

    /**
     * The start time is taken before the call is queued, so totalCost for async calls also
     * includes any time spent waiting in the dispatcher. Reporting happens before the caller's
     * callback, on the thread OkHttp delivers the result on.
     */
    @Override
    public void enqueue(@NonNull final Callback callback) {
        final long startTime = SystemClock.elapsedRealtime();

        mRawCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                reportException(e, startTime, SystemClock.elapsedRealtime());
                callback.onFailure(call, e);
            }

            // The stat is recorded first and the same response is then handed to the caller, who
            // still owns the body; reportResponse only reads its declared length.
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                long responseTime = SystemClock.elapsedRealtime();
                reportResponse(response, startTime, responseTime);
                callback.onResponse(call, response);
            }
        });
    }

    /**
     * Only IOException is reported and then rethrown unchanged; any other exception from the
     * delegate passes through with no stat.
     */
    @Override
    public Response execute() throws IOException {
        long startTime = SystemClock.elapsedRealtime();
        try {
            Response response = mRawCall.execute();
            reportResponse(response, startTime, SystemClock.elapsedRealtime());
            return response;
        } catch (IOException e) {
            reportException(e, startTime, SystemClock.elapsedRealtime());
            throw e;
        }
    }

    @Override
    public boolean isCanceled() {
        return mRawCall.isCanceled();
    }

    @Override
    public okio.Timeout timeout() {
        return mRawCall.timeout();
    }

    @Override
    public boolean isExecuted() {
        return mRawCall.isExecuted();
    }

    @Override
    public Request request() {
        return mRawCall.request();
    }

    /**
     * Wraps the clone of the delegate so the copy is logged as well.
     */
    @Override
    public Call clone() {
        return new LoggedCall(mRawCall.clone());
    }

    /**
     * Builds the stat for any call that produced an HTTP response, whatever its status code. Tags
     * are read from response.request() rather than request(), because NetworkTimingInterceptor
     * stores its timings on the request it rebuilds into the response.
     */
    private void reportResponse(Response response, long startTime, long responseTime) {
        Request request = response.request();

        ClientStat.ApiCostDetailStatEvent apiCostDetailStatEvent = new ClientStat.ApiCostDetailStatEvent();
        apiCostDetailStatEvent.url = request.url().toString();
        apiCostDetailStatEvent.host = request.url().host();
        apiCostDetailStatEvent.httpCode = response.code();
        apiCostDetailStatEvent.errorCode = 0;
        apiCostDetailStatEvent.requestCost = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.REQUEST_TIME_COST, 0L);
        apiCostDetailStatEvent.dnsStart = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.DNS_TIME_START, 0L);
        apiCostDetailStatEvent.dnsCost = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.DNS_TIME_COST, 0L);
        apiCostDetailStatEvent.connectEstablishStart = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.CONNECT_TIME_START, 0L);
        apiCostDetailStatEvent.connectEstablishCost = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.CONNECT_TIME_COST, 0L);
        apiCostDetailStatEvent.requestStart = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.REQUEST_TIME_START, 0L);
        apiCostDetailStatEvent.responseStart = RequestTagUtil.getTag(
                request, NetworkTimingInterceptor.RESPONSE_TIME_START, 0L);

        ResponseBody responseBody = response.body();

        // contentLength is -1 when the length is unknown, as with chunked bodies; that case and a
        // null body are both recorded as 0.
        long responseSize = responseBody != null ? responseBody.contentLength() : 0;
        apiCostDetailStatEvent.responseSize = responseSize != -1 ? responseSize : 0;
        apiCostDetailStatEvent.keepAlive = TextUtils.emptyIfNull(response.header("connection")).contains(KEEP_ALIVE);
        // responseStart is the time the response left NetworkTimingInterceptor, so this spans from
        // there until the wrapper saw it; for example, a tag of 1000 and a responseTime of 1012
        // give 12. When the tag is missing, the 0 fallback makes this equal the raw responseTime.
        apiCostDetailStatEvent.responseCost = responseTime - apiCostDetailStatEvent.responseStart;

        reportCallStat(request, startTime, responseTime, apiCostDetailStatEvent);
    }

    /**
     * Failure stat. httpCode is 0, so reportCallStat always submits it, and the full stack trace
     * becomes the error message. No timing tags are read, since there is no response whose request
     * carries them.
     */
    private void reportException(Exception e, long startTime, long exceptionTime) {
        ClientStat.ApiCostDetailStatEvent apiCostDetailStatEvent = new ClientStat.ApiCostDetailStatEvent();
        Request request = request();
        apiCostDetailStatEvent.url = request.url().toString();
        apiCostDetailStatEvent.host = request.url().host();
        apiCostDetailStatEvent.httpCode = 0;
        apiCostDetailStatEvent.errorMessage = Log.getStackTraceString(e);
        apiCostDetailStatEvent.responseSize = 0;
        apiCostDetailStatEvent.keepAlive = false;

        reportCallStat(request, startTime, exceptionTime, apiCostDetailStatEvent);
    }

    /**
     * Fills the fields shared by the success and failure paths, then submits. A 200 goes through
     * sampling; any other code, including 0 for failures, is always added with ratio 1.0.
     */
    private void reportCallStat(Request request, long startTime, long eventTime,
                                ClientStat.ApiCostDetailStatEvent apiCostDetailStatEvent) {
        apiCostDetailStatEvent.errorDomain = "";
        RequestBody requestBody = request.body();
        // If the body throws while reporting its length, requestSize keeps its default value;
        // otherwise the reported length is copied as is.
        if (requestBody != null) {
            try {
                apiCostDetailStatEvent.requestSize = requestBody.contentLength();
            } catch (IOException ignored) {
            }
        }
        apiCostDetailStatEvent.waitingResponseCost = 0;
        // Both ends come from elapsedRealtime, so wall-clock changes do not affect the difference;
        // for example, a start of 5000 and an event at 5340 give 340.
        apiCostDetailStatEvent.totalCost = eventTime - startTime;
        apiCostDetailStatEvent.proxyUsed = false;
        apiCostDetailStatEvent.requestId = TextUtils.emptyIfNull(request.header("X-REQUESTID"));
        apiCostDetailStatEvent.xKslogid = TextUtils.emptyIfNull(request.header("X-KSLOGID"));

        ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
        statPackage.apiCostDetailStatEvent = apiCostDetailStatEvent;
        if (apiCostDetailStatEvent.httpCode == 200) {
            // successful calls are only sampled
            float successSampleRatio = Kanas.get().getConfig().apiSuccessSampleRatio();
            // nextFloat returns a value in [0, 1), so a ratio of 1.0 keeps every success and 0.2
            // keeps about one in five; the applied ratio is stored in the event.
            if (random.nextFloat() <= successSampleRatio) {
                statPackage.apiCostDetailStatEvent.ratio = successSampleRatio;
                Kanas.get().addStatEvent(statPackage);
            }
        } else {
            apiCostDetailStatEvent.ratio = 1.0f;
            Kanas.get().addStatEvent(statPackage);
        }
    }
}
