/*
 * Reads a channel range from the persistor and adds records to a batch until it holds
 * MAX_BATCH_SIZE, skipping any already present; LogChannel uses the return value to stop reading
 * the database.
 */
package com.kuaishou.android.vader.channel;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.ChannelLogRange;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tops a batch up with stored logs of a range, for logs that live only in the database (left from
 * an earlier run, or dropped from memory).
 */
class MoreDBLogs {
    static final int MAX_BATCH_SIZE = 500;

    private final Logger logger;
    private final LogRecordPersistor persistor;

    MoreDBLogs(Logger logger, LogRecordPersistor persistor) {
        this.logger = logger;
        this.persistor = persistor;
    }

    /**
     * Adds stored logs of the range not already in logs, up to a full batch.
     *
     * @return true when the database had no log of the range
     */
    boolean supplementLogsInDatabase(List<LogRecord> logs, ChannelLogRange range) {
        // A full batch reports false, so the caller will read the range again later.
        int room = MAX_BATCH_SIZE - logs.size();
        if (room <= 0) {
            return false;
        }
        // Asks for as many rows as a full batch: with 200 records in logs, up to 500 rows are
        // read, so even if all 200 reappear, 300 new ones can still fill the batch.
        List<LogRecord> stored = persistor.getLogs(range, room + logs.size());
        Set<LogRecord> present = new HashSet<>(logs);
        for (LogRecord record : stored) {
            if (logs.size() >= MAX_BATCH_SIZE) {
                break;
            }
            // LogRecord equality is by seqId, so a stored copy of a log already in the batch is
            // skipped.
            if (present.add(record)) {
                logs.add(record);
            }
        }
        if (!stored.isEmpty()) {
            // Counts the rows read, duplicates included, not the rows added.
            logger.event("vader_db_logs_supplemented", range.channel() + ": " + stored.size());
        }
        return stored.isEmpty();
    }
}
