/*
 * Wraps SQLiteOpenHelper around one table keyed by seqId, with an index on channel and channel id.
 * Writes come in batches inside one transaction. Reads return LogRecords for a range, as
 * MoreDBLogs uses them, or single numbers, as SequenceIdGenerator uses them. Each call opens the
 * helper's database itself, so callers hold no connection or cursor.
 */
package com.kuaishou.android.vader.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.ChannelConverter;
import com.kuaishou.android.vader.uploader.ChannelLogRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of logs waiting to be uploaded, one row a {@link LogRecord}; the channel is kept
 * as its number ({@link ChannelConverter}). Every statement takes its values as parameters.
 */
public class LogRecordDatabase extends SQLiteOpenHelper {
    static final String DB_NAME = "vader_log_records.db";
    /**
     * Any change to this number runs onUpgrade, which drops every stored log.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "LogRecord";

    public LogRecordDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // seqId is the primary key, so a second row with the same id replaces the first in insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "seqId INTEGER PRIMARY KEY, channel INTEGER NOT NULL, channelSeqId INTEGER NOT NULL, "
                + "customType TEXT, customSeqId INTEGER NOT NULL, clientTimestamp INTEGER NOT NULL, "
                + "payload BLOB NOT NULL)");
        // Serves the channel filter in query, along with its channelSeqId range and order.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_channel_seq ON " + TABLE + " (channel, channelSeqId)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored logs are discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insert(List<LogRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        // All records go in together: an exception before setTransactionSuccessful makes
        // endTransaction roll the whole batch back.
        db.beginTransaction();
        try {
            for (LogRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("seqId", record.seqId());
                values.put("channel", ChannelConverter.toInt(record.channel()));
                values.put("channelSeqId", record.channelSeqId());
                values.put("customType", record.customType());
                values.put("customSeqId", record.customSeqId());
                values.put("clientTimestamp", record.clientTimestamp());
                values.put("payload", record.payload());
                // CONFLICT_REPLACE overwrites a row with the same seqId instead of failing.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(List<LogRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (LogRecord record : records) {
                // Matched by seqId only; a record that is already gone deletes nothing and raises
                // no error.
                db.delete(TABLE, "seqId = ?", new String[]{String.valueOf(record.seqId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes logs made before the given time; returns how many. */
    public int deleteOlderThan(long clientTimestamp) {
        // Compares against the client timestamp stored with each log, so the cutoff must come from
        // the same clock.
        return getWritableDatabase().delete(TABLE, "clientTimestamp < ?",
                new String[]{String.valueOf(clientTimestamp)});
    }

    /** Up to limit logs of the range's channel with lowerBound <= channelSeqId < upperBound, oldest first. */
    public List<LogRecord> query(ChannelLogRange range, int limit) {
        List<LogRecord> records = new ArrayList<>();
        // lowerBound is inclusive and upperBound exclusive: range NORMAL, 0, 120 with limit 500
        // yields at most 500 rows with channelSeqId 0 to 119, lowest first.
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"seqId", "channel", "channelSeqId", "customType", "customSeqId", "clientTimestamp", "payload"},
                "channel = ? AND channelSeqId >= ? AND channelSeqId < ?",
                new String[]{String.valueOf(ChannelConverter.toInt(range.channel())),
                        String.valueOf(range.lowerBound()), String.valueOf(range.upperBound())},
                null, null, "channelSeqId ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order above.
                records.add(new LogRecord(cursor.getInt(0), ChannelConverter.toChannel(cursor.getInt(1)),
                        cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5), cursor.getBlob(6)));
            }
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            cursor.close();
        }
        return records;
    }

    public int count() {
        // COUNT always returns a non-null row, so the 0 fallback only guards the cursor check.
        return (int) queryLong("SELECT COUNT(*) FROM " + TABLE, new String[0], 0);
    }

    /** The smallest stored sequence id, or -1 when nothing is stored. */
    public int firstSeqId() {
        return (int) queryLong("SELECT MIN(seqId) FROM " + TABLE, new String[0], -1);
    }

    /** The largest stored sequence id, or -1. */
    public int maxSeqId() {
        return (int) queryLong("SELECT MAX(seqId) FROM " + TABLE, new String[0], -1);
    }

    /** The largest stored sequence id of a channel, or -1. */
    public int maxChannelSeqId(Channel channel) {
        return (int) queryLong("SELECT MAX(channelSeqId) FROM " + TABLE + " WHERE channel = ?",
                new String[]{String.valueOf(ChannelConverter.toInt(channel))}, -1);
    }

    private long queryLong(String sql, String[] args, long ifNone) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // MIN and MAX of an empty table give one row holding NULL, hence the isNull check
            // before ifNone is chosen.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : ifNone;
        } finally {
            cursor.close();
        }
    }
}
