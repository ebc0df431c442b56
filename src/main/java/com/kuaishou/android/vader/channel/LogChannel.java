/*
 * Feeds AbstractLogChannel from an in-memory queue of recent logs, falling back to the database
 * for logs from before start(). Callers on any thread add logs with enqueueLog, which locks
 * memoryLogs, and rounds run on a private single daemon thread that reads the same queue under
 * that lock. After a successful upload, the sent records leave memory by seqId equality and a
 * delete is queued with the persistor. Rounds begin with start() or uploadLogImmediately; without
 * start(), firstChannelSeqIdOfRun stays -1 and stored logs from earlier runs are never read.
 */
package com.kuaishou.android.vader.channel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.collections.EvictingQueue;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.DBAction;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.ChannelLogRange;
import com.kuaishou.android.vader.uploader.LogUploader;
import com.kuaishou.android.vader.uploader.UploadInfo;
import com.kuaishou.android.vader.uploader.UploadResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Uploads the logs of one channel. New logs wait in memory (the newest {@link #MAX_MEMORY_LOGS};
 * each is also in the database) and go out in batches every interval, a real-time log at once.
 * Logs stored before this run are sent from the database once memory is empty. A sent batch is
 * deleted from the database. When the server asks to degrade, memory is let go and a
 * {@link DegradeLogChannel} drains what is stored.
 */
public class LogChannel extends AbstractLogChannel {
    /**
     * Twice MoreDBLogs.MAX_BATCH_SIZE, so a full queue is sent in two rounds.
     */
    static final int MAX_MEMORY_LOGS = 1000;

    private final EvictingQueue<LogRecord> memoryLogs = EvictingQueue.create(MAX_MEMORY_LOGS);
    private final LogRecordPersistor persistor;
    private final SequenceIdGenerator generator;
    private final MoreDBLogs moreDBLogs;
    /**
     * The round waiting to run, or null once it has started; guarded by this object's lock.
     */
    private ScheduledFuture<?> pendingSending;
    /**
     * Stays -1 until start(); afterwards it holds the channel id the next log would get, so stored
     * logs below it count as earlier ones.
     */
    private int firstChannelSeqIdOfRun = -1;
    /**
     * Set once the database returns nothing for that earlier range; from then on, prepareLogs
     * reads memory only.
     */
    private boolean earlierLogsDrained;

    @Inject
    public LogChannel(Context context, Channel channel, Logger logger, LogUploader uploader,
                      LogRecordPersistor persistor, SequenceIdGenerator generator,
                      long defaultRequestIntervalMs) {
        super(channel, logger, uploader, "NORMAL", Executors.newSingleThreadScheduledExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "vader-upload");
                        // A daemon thread, so a pending upload does not keep the process alive.
                        thread.setDaemon(true);
                        return thread;
                    }
                }), defaultRequestIntervalMs);
        this.persistor = persistor;
        this.generator = generator;
        this.moreDBLogs = new MoreDBLogs(logger, persistor);
    }

    /** Starts the upload rounds after the given delay. */
    public void start(long delayMs) {
        // A value of 120, for example, means stored logs with channel ids 0 to 119 are read from
        // the database once memory runs empty.
        firstChannelSeqIdOfRun = generator.nextChannelSeqId(channel);
        scheduleNextSending(delayMs);
    }

    public void enqueueLog(LogRecord record) {
        // Locked because the upload thread iterates over and removes from the same queue.
        synchronized (memoryLogs) {
            memoryLogs.add(record);
        }
        if (channel == Channel.REAL_TIME) {
            // Real-time logs ask for a round now; the other channels wait for their next scheduled
            // round.
            uploadLogImmediately();
        }
    }

    public void uploadLogImmediately() {
        scheduleNextSending(0);
    }

    @Override
    void onDegrade() {
        synchronized (memoryLogs) {
            memoryLogs.clear();
        }
        // The id the last log of this channel got: a next id of 120 gives 119.
        int maxStored = generator.nextChannelSeqId(channel) - 1;
        Log.d(logTag, "Degrade: drain stored logs up to " + maxStored);
        // Shares sendingExecutor, so the draining rounds run on the same thread as this channel's
        // own rounds.
        new DegradeLogChannel(channel, logger, logUploader, persistor, sendingExecutor, maxStored,
                requestIntervalMs).scheduleNextSending(0);
    }

    @Override
    void onUploadResult(List<LogRecord> logs, UploadResult uploadResult) {
        // On failure the batch stays in memory and in the database, to be sent again by a later
        // round.
        if (!uploadResult.success()) {
            return;
        }
        synchronized (memoryLogs) {
            for (LogRecord record : logs) {
                // Removal matches by seqId, so records read from the database also remove their
                // in-memory copy.
                memoryLogs.remove(record);
            }
        }
        persistor.enqueueDBAction(new DBAction(logs, DBAction.Type.Delete));
    }

    @NonNull
    @Override
    List<LogRecord> prepareLogs() {
        List<LogRecord> logs = new ArrayList<>();
        synchronized (memoryLogs) {
            Iterator<LogRecord> iterator = memoryLogs.iterator();
            // Takes at most the first 500 records in the queue's iteration order; the rest wait
            // for later rounds.
            while (iterator.hasNext() && logs.size() < MoreDBLogs.MAX_BATCH_SIZE) {
                logs.add(iterator.next());
            }
        }
        // The database is read only when memory is empty, the earlier logs are not yet known to be
        // drained, and start() saw a positive id; 0 means the channel never gave an id, and -1
        // means start() was not called.
        if (logs.isEmpty() && !earlierLogsDrained && firstChannelSeqIdOfRun > 0) {
            // Each call reads the lowest remaining ids below the start id; sent logs are deleted,
            // so repeated rounds walk through the backlog.
            earlierLogsDrained = moreDBLogs.supplementLogsInDatabase(logs,
                    ChannelLogRange.create(channel, 0, firstChannelSeqIdOfRun));
        }
        return logs;
    }

    /**
     * One round is pending at a time: an earlier pending round stays when it comes sooner, else it
     * is replaced by this one.
     */
    @Override
    synchronized void scheduleNextSending(long duration) {
        if (pendingSending != null && !pendingSending.isDone()) {
            // The earlier round is kept when it is due no later: pending in 300 ms and asked for
            // 5000 keeps it, while pending in 3000 and asked for 0 cancels it.
            if (pendingSending.getDelay(TimeUnit.MILLISECONDS) <= duration) {
                return;
            }
            // cancel(false) leaves a round that has already begun running.
            pendingSending.cancel(false);
        }
        pendingSending = sendingExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (LogChannel.this) {
                    // Cleared before upload() so that its own calls to scheduleNextSending are not
                    // turned away by this still-running future, whose delay has already passed.
                    pendingSending = null;
                }
                upload();
            }
        }, duration, TimeUnit.MILLISECONDS);
    }

    @Override
    boolean shouldTerminateUploading() {
        // This channel never stops on its own, so every successful or empty round schedules the
        // next one.
        return false;
    }

    @Override
    UploadInfo getUploadInfo() {
        return UploadInfo.create(false);
    }
}
