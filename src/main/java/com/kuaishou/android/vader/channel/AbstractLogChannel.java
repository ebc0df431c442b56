/*
 * Runs a channel's upload loop: each round asks the subclass for a batch, sends it through the
 * LogUploader and picks the next delay from the result. Subclasses own the batch, the scheduling
 * of rounds and the stop rule, while this base owns the interval, the retry state and two
 * process-wide counters. upload() updates requestIntervalMs, the retry state and the counters
 * without locks, so rounds must not overlap; LogChannel keeps them on one thread.
 */
package com.kuaishou.android.vader.channel;

import android.support.annotation.NonNull;
import android.util.Log;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.config.LogPolicy;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.uploader.LogUploader;
import com.kuaishou.android.vader.uploader.UploadInfo;
import com.kuaishou.android.vader.uploader.UploadResult;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One upload round, shared by the channels: take a batch ({@link #prepareLogs}), send it, hand the
 * result on ({@link #onUploadResult}) and schedule the next round, at the server's period after a
 * success or with a growing back-off after a failure. Rounds run on {@link #sendingExecutor}.
 */
public abstract class AbstractLogChannel {
    /**
     * Shared by every channel: the rounds that reached the uploader, failures included, and of
     * those the failed ones.
     */
    private static int globalUploadCount;
    private static int globalFailedCount;

    final Channel channel;
    final Logger logger;
    final LogUploader logUploader;
    final String logTag;
    final ScheduledExecutorService sendingExecutor;
    private final RetryState retryState;
    /**
     * Starts at the default and is replaced by any positive period the server returns; prepare
     * errors and empty batches also wait this long.
     */
    long requestIntervalMs;

    AbstractLogChannel(@NonNull Channel channel,
                       @NonNull Logger logger,
                       @NonNull LogUploader logUploader,
                       String tag,
                       @NonNull ScheduledExecutorService sendingExecutor,
                       long defaultRequestIntervalMs) {
        this.channel = channel;
        this.logger = logger;
        this.logUploader = logUploader;
        // For LogChannel's real-time channel this gives "Vader_REAL_TIME_NORMAL", because
        // LogChannel passes "NORMAL" as the tag.
        this.logTag = "Vader_" + channel.name() + "_" + tag;
        this.sendingExecutor = sendingExecutor;
        this.requestIntervalMs = defaultRequestIntervalMs;
        // The first retry delay given to RetryState is capped at 1000 ms: a 30000 ms default gives
        // 1000, and a 600 ms default gives 600.
        this.retryState = new RetryState(Math.min(defaultRequestIntervalMs, 1000L));
    }

    /** Counts of all channels; read without locking, so only roughly current. */
    public static int getGlobalUploadCountUnsafe() {
        return globalUploadCount;
    }

    public static int getGlobalFailedCountUnsafe() {
        return globalFailedCount;
    }

    void upload() {
        List<LogRecord> logs;
        try {
            logs = prepareLogs();
        } catch (Exception e) {
            // A failing batch read is reported and retried after the normal interval, with no
            // back-off and no terminate check.
            logger.exception(e);
            scheduleNextSending(requestIntervalMs);
            return;
        }
        // With nothing to send, no upload is made and the counters stay as they are.
        if (logs.isEmpty()) {
            if (!shouldTerminateUploading()) {
                scheduleNextSending(requestIntervalMs);
            }
            return;
        }
        UploadResult result = logUploader.upload(channel, logs, getUploadInfo());
        globalUploadCount++;
        // Called before the failure branch, so the subclass sees failed results too and decides
        // for itself what to keep.
        onUploadResult(logs, result);
        if (!result.success()) {
            globalFailedCount++;
            // Failed rounds are always rescheduled, without asking shouldTerminateUploading.
            retryState.increaseDelay();
            Log.d(logTag, "Upload failed, retry in " + retryState.getDelay() + " ms");
            scheduleNextSending(retryState.getDelay());
            return;
        }
        // A success resets the back-off, so the next failure starts again from the first delay.
        retryState.reset();
        Long period = result.nextRequestPeriodInMs();
        // A null or non-positive period keeps the current interval; 60000, for example, switches
        // every later round to one minute until the server sends another.
        if (period != null && period > 0) {
            requestIntervalMs = period;
        }
        // onDegrade runs before the next round is scheduled, so the subclass can change its state
        // first.
        if (result.logPolicy() == LogPolicy.DEGRADE) {
            onDegrade();
        }
        if (!shouldTerminateUploading()) {
            scheduleNextSending(requestIntervalMs);
        }
    }

    abstract void onDegrade();

    abstract void onUploadResult(List<LogRecord> logs, UploadResult uploadResult);

    @NonNull
    abstract List<LogRecord> prepareLogs();

    abstract void scheduleNextSending(long duration);

    abstract boolean shouldTerminateUploading();

    abstract UploadInfo getUploadInfo();
}
