/*
 * Uploads log records already stored in the database for one channel and queues their deletion
 * once an upload succeeds. prepareLogs fills each batch through MoreDBLogs and keeps whether that
 * query was empty. shouldTerminateUploading returns that flag, and scheduleNextSending runs
 * upload() again on the sending executor after the given delay.
 */
package com.kuaishou.android.vader.channel;

import android.support.annotation.NonNull;
import android.util.Log;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.DBAction;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.ChannelLogRange;
import com.kuaishou.android.vader.uploader.LogUploader;
import com.kuaishou.android.vader.uploader.UploadInfo;
import com.kuaishou.android.vader.uploader.UploadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DegradeLogChannel extends AbstractLogChannel {

    private final MoreDBLogs moreDBLogs;
    private final int maxChannelDegradeSeqId;
    private LogRecordPersistor persistor;
    /**
     * Written by every prepareLogs call and read by shouldTerminateUploading, so it reflects only
     * the most recent database query.
     */
    private boolean lastDBQueryEmpty;

    DegradeLogChannel(@NonNull Channel channel,
                      @NonNull Logger logger,
                      @NonNull LogUploader logUploader,
                      @NonNull LogRecordPersistor persistor,
                      @NonNull ScheduledExecutorService executorService,
                      int maxChannelDegradeSeqId,
                      long defaultRequestIntervalMs) {
        super(channel, logger, logUploader, "DEGRADE", executorService, defaultRequestIntervalMs);

        this.persistor = persistor;
        this.maxChannelDegradeSeqId = maxChannelDegradeSeqId;
        // Built on the same persistor that later receives delete actions, so queries and deletions
        // work on one store.
        this.moreDBLogs = new MoreDBLogs(logger, persistor);
    }

    @Override
    void onDegrade() {
        // do nothing, since this channel is the degrade channel
    }

    @Override
    void onUploadResult(List<LogRecord> logs, UploadResult uploadResult) {
        // A failed upload queues no deletion, so those records stay in the database for a later
        // query to return.
        if (uploadResult.success()) {
            Log.d(logTag, "Schedule delete DBAction");
            persistor.enqueueDBAction(new DBAction(logs, DBAction.Type.Delete));
        }
    }

    @NonNull
    @Override
    List<LogRecord> prepareLogs() {
        List<LogRecord> logs = new ArrayList<>();
        // The returned flag is kept so shouldTerminateUploading can end the cycle once the query
        // finds nothing.
        lastDBQueryEmpty = moreDBLogs.supplementLogsInDatabase(logs, getDatabaseChannelLogRange());
        return logs;
    }

    @Override
    void scheduleNextSending(long duration) {
        Log.d(logTag, "Schedule a log sending");
        sendingExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, duration, TimeUnit.MILLISECONDS);
    }

    @Override
    boolean shouldTerminateUploading() {
        return lastDBQueryEmpty;
    }


    @Override
    UploadInfo getUploadInfo() {
        return UploadInfo.create(true);
    }

    private ChannelLogRange getDatabaseChannelLogRange() {
        // The upper bound is one past the configured maximum: a maximum of 500 gives a range of 0
        // to 501.
        return ChannelLogRange.create(channel, 0, maxChannelDegradeSeqId + 1);
    }
}
