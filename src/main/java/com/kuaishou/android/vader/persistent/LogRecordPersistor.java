/*
 * Serializes all database work for stored logs onto one background thread, so callers never touch
 * the database directly. Writes, and the job that evicts old logs, are queued and return at once.
 * Reads also go through the queue, and the caller waits for the result, so a read comes after
 * every write queued before it. Failures inside queued work go to the logger and never reach the
 * caller.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.uploader.ChannelLogRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Runs every database read and write on one thread, in the order asked, so a read sees every
 * write queued before it.
 */
@Singleton
public class LogRecordPersistor {
    /** Logs older than this are dropped unsent. */
    static final long MAX_LOG_AGE_MS = TimeUnit.DAYS.toMillis(7);

    private final Logger logger;
    private final LogRecordDatabase database;
    /**
     * A single worker runs tasks strictly in submission order. That order is what lets getLogs see
     * earlier inserts and deletes.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "vader-db");
            // As a daemon, this thread does not keep the process alive when only queued database
            // work is left.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Inject
    public LogRecordPersistor(Logger logger, LogRecordDatabase database) {
        this.logger = logger;
        this.database = database;
    }

    public void scheduleEvictingOutdatedLogs() {
        dbExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cutoff is now minus seven days: at a clock of 1,000,000,000 ms, rows older
                    // than 395,200,000 ms go.
                    int deleted = database.deleteOlderThan(System.currentTimeMillis() - MAX_LOG_AGE_MS);
                    if (deleted > 0) {
                        logger.event("vader_evict_outdated_logs", String.valueOf(deleted));
                    }
                } catch (Exception e) {
                    // The Future of this task is dropped, so an exception left uncaught here would
                    // be seen by no one; the logger is its only record.
                    logger.exception(e);
                }
            }
        });
    }

    public Future<?> enqueueDBAction(final DBAction action) {
        // The returned Future lets a caller wait for the write, but nothing requires it.
        return dbExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only Add inserts; every other action type deletes the given records.
                    if (action.type() == DBAction.Type.Add) {
                        database.insert(action.records());
                    } else {
                        database.delete(action.records());
                    }
                } catch (Exception e) {
                    logger.exception(e);
                }
            }
        });
    }

    /** Reads stored logs after the writes queued so far; an error gives an empty list. */
    public List<LogRecord> getLogs(final ChannelLogRange range, final int limit) {
        try {
            // get() blocks the calling thread until the query has run behind all earlier queued
            // tasks; interruption and query failure both end in the catch below.
            return dbExecutor.submit(new Callable<List<LogRecord>>() {
                @Override
                public List<LogRecord> call() {
                    return database.query(range, limit);
                }
            }).get();
        } catch (Exception e) {
            logger.exception(e);
            return new ArrayList<>();
        }
    }
}
