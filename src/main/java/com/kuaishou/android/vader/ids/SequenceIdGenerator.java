/*
 * Keeps all counters in one preferences file, under keys made of a fixed prefix plus the channel
 * name or custom type. Every public read or advance first runs loadOnce, which checks the database
 * once per instance; after that, the counters are read and written only through the preferences,
 * under this object's lock. getDbStat alone bypasses both the lock and loadOnce.
 */
package com.kuaishou.android.vader.ids;

import android.content.Context;
import android.content.SharedPreferences;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.stat.DatabaseStat;
import com.kuaishou.android.vader.stat.SequenceIdStat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out increasing sequence ids, overall, per channel and per custom type, kept across
 * restarts in shared preferences. On start the counters are raised above every id still stored,
 * so an id lost with an unsaved preference is never given twice.
 */
@Singleton
public class SequenceIdGenerator {
    private static final String PREFS = "vader_sequence_ids";
    private static final String KEY_SEQ = "seq_id";
    private static final String KEY_CHANNEL = "channel_seq_id_";
    private static final String KEY_CUSTOM = "custom_seq_id_";

    private final SharedPreferences prefs;
    private final LogRecordDatabase database;
    private final Logger logger;
    private boolean loaded;

    @Inject
    public SequenceIdGenerator(Context context, LogRecordDatabase database, Logger logger) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.database = database;
        this.logger = logger;
    }

    private void loadOnce() {
        if (loaded) {
            return;
        }
        // Set before the work, so a failing database read is reported only once and the counters
        // keep their saved values.
        loaded = true;
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // maxSeqId is -1 for an empty table, so the saved value or 0 is kept; with a saved 40
            // and a stored 57, the counter becomes 58.
            editor.putInt(KEY_SEQ, Math.max(prefs.getInt(KEY_SEQ, 0), database.maxSeqId() + 1));
            // Custom-type counters are not checked against the database.
            for (Channel channel : Channel.values()) {
                String key = KEY_CHANNEL + channel.name();
                editor.putInt(key, Math.max(prefs.getInt(key, 0), database.maxChannelSeqId(channel) + 1));
            }
            // apply() updates the in-memory values at once, so the reads that follow see them.
            editor.apply();
        } catch (Exception e) {
            logger.exception(e);
        }
    }

    public synchronized SeqIdWrapper generateNextSeqId(Channel channel, String customType) {
        loadOnce();
        String channelKey = KEY_CHANNEL + channel.name();
        String customKey = KEY_CUSTOM + customType;
        // Each counter advances by one and its old value is returned, so a custom type seen for
        // the first time starts at 0.
        int seqId = prefs.getInt(KEY_SEQ, 0);
        int channelSeqId = prefs.getInt(channelKey, 0);
        int customSeqId = prefs.getInt(customKey, 0);
        prefs.edit()
                .putInt(KEY_SEQ, seqId + 1)
                .putInt(channelKey, channelSeqId + 1)
                .putInt(customKey, customSeqId + 1)
                .apply();
        return new SeqIdWrapper(seqId, channelSeqId, customSeqId);
    }

    /** The id the next log of a channel will get. */
    public synchronized int nextChannelSeqId(Channel channel) {
        loadOnce();
        // Reads the counter without advancing it.
        return prefs.getInt(KEY_CHANNEL + channel.name(), 0);
    }

    public synchronized SequenceIdStat getIdStat() {
        loadOnce();
        // The values are the next ids to be given, not the last ones given.
        return new SequenceIdStat(prefs.getInt(KEY_SEQ, 0),
                prefs.getInt(KEY_CHANNEL + Channel.REAL_TIME.name(), 0),
                prefs.getInt(KEY_CHANNEL + Channel.HIGH_FREQ.name(), 0),
                prefs.getInt(KEY_CHANNEL + Channel.NORMAL.name(), 0));
    }

    /**
     * Not synchronized and skips loadOnce; a failing count or MIN query gives -1 for both fields.
     */
    public DatabaseStat getDbStat() {
        try {
            return new DatabaseStat(database.count(), database.firstSeqId());
        } catch (Exception e) {
            logger.exception(e);
            return new DatabaseStat(-1, -1);
        }
    }
}
