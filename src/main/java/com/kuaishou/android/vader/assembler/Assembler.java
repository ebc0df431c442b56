package com.kuaishou.android.vader.assembler;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.ControlConfigMatcher;
import com.kuaishou.android.vader.ControlRuleMatcherImpl;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.channel.AbstractLogChannel;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.config.ControlAction;
import com.kuaishou.android.vader.config.NoSampleControlAction;
import com.kuaishou.android.vader.ids.SeqIdWrapper;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.DBAction;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.stat.ControlConfigStat;
import com.kuaishou.android.vader.stat.UploadStat;
import com.kuaishou.android.vader.stat.VaderStat;
import com.kuaishou.android.vader.uploader.VaderConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class Assembler {

    private static final String LOG_TAG = "Assembler";

    /**
     * 900 KB, that is 921600 bytes; larger payloads are not written to the database.
     */
    private static final long MAX_LOG_SIZE = (1024 * 900);

    private final Map<Channel, LogChannel> channels;

    private final SequenceIdGenerator generator;
    private final Random random;
    private final Logger logger;
    private final LogRecordPersistor persistor;
    private final ControlConfigStat controlConfigStat;
    private int droppedLogCount;
    private ControlConfigMatcher matcher;

    @Inject
    public Assembler(
            VaderConfig config,
            LogRecordPersistor persistor,
            SequenceIdGenerator generator,
            @Named("channel.realtime") LogChannel realTimeLogChannel,
            @Named("channel.highFreq") LogChannel highFreqLogChannel,
            @Named("channel.normal") LogChannel normalLogChannel,
            @Named("controlConfig.log") String logControlConfig) {
        this.logger = config.logger();
        channels = new HashMap<>();
        channels.put(Channel.REAL_TIME, realTimeLogChannel);
        channels.put(Channel.HIGH_FREQ, highFreqLogChannel);
        channels.put(Channel.NORMAL, normalLogChannel);
        matcher = new ControlRuleMatcherImpl(logControlConfig, this.logger);
        random = new Random();
        this.generator = generator;
        this.persistor = persistor;
        // Eviction and channel start run during construction, so creating this singleton starts
        // background work.
        persistor.scheduleEvictingOutdatedLogs();
        for (LogChannel channel : channels.values()) {
            // Each channel is started with a 5000 ms interval.
            channel.start(TimeUnit.SECONDS.toMillis(5));
        }
        controlConfigStat = ControlConfigStat.builder()
                .config(logControlConfig)
                .droppedLogCount(0)
                .build();
    }

    private LogRecord assembleLogRecord(MessageNano message, Channel channel, String customType) {
        // Sequence ids are drawn only for logs that survive sampling, so dropped logs leave no
        // gaps.
        SeqIdWrapper seqIds = generator.generateNextSeqId(channel, customType);
        return new LogRecord(
                seqIds.seqId(),
                channel,
                seqIds.channelSeqId(),
                customType,
                seqIds.customSeqId(),
                System.currentTimeMillis(),
                MessageNano.toByteArray(message));
    }

    /**
     * Add a log into {@link Channel}
     *
     * @param message    the log
     * @param channel    which channel to log into
     * @param customType type name of the log
     * @return an optional {@link Future} to track the database write, or null if the log was
     *         dropped or too large to be stored
     */
    @Nullable
    public Future<?> addLog(MessageNano message, Channel channel, String customType) {
        ControlAction controlAction = matcher.match(message);

        // A log is kept when a random float in [0, 1) is below the ratio: 0.25 keeps about one in
        // four, 0 drops all, 1 keeps all. The no-sample action skips this check and always keeps
        // the log.
        if (!(controlAction instanceof NoSampleControlAction) && !(random.nextFloat() < controlAction.getSampleRatio())) {
            Log.d(LOG_TAG, "Drop a log, ratio : " + controlAction.getSampleRatio());
            droppedLogCount++;
            return null;
        }

        LogRecord record = assembleLogRecord(message, channel, customType);

        long logSize = record.payload().length;
        Future<?> future = null;
        if (logSize <= MAX_LOG_SIZE) {
            // The returned future tracks only the database write, not the upload.
            future = persistor.enqueueDBAction(new DBAction(record, DBAction.Type.Add));
        } else {
            Log.w(LOG_TAG, "Single log size too large: " + logSize + " > 500 KB. Not adding to database.");
            logger.event("log_size_too_large",
                    record.seqId() + ", " + record.customType() + ", " + record.customSeqId() + ", " + record.payload().length);
        }

        // Also hand it to the channel for uploading
        channels.get(channel).enqueueLog(record);
        return future;
    }

    /**
     * Combines the dropped count with id, database and global upload counters into one snapshot.
     */
    public VaderStat getVaderStat() {
        return VaderStat.create(
                controlConfigStat.toBuilder()
                        .droppedLogCount(droppedLogCount)
                        .build(),
                generator.getIdStat(),
                generator.getDbStat(),
                UploadStat.create(
                        AbstractLogChannel.getGlobalUploadCountUnsafe(),
                        AbstractLogChannel.getGlobalFailedCountUnsafe()));

    }

    /**
     * Replaces the matcher as a whole; the stat snapshot still reports the config given at
     * construction.
     */
    public void updateLogControlConfig(String config) {
        Log.d(LOG_TAG, "Update log control config with : " + config);
        matcher = new ControlRuleMatcherImpl(config, logger);
    }

    /**
     * Asks every channel to upload now instead of waiting for its interval.
     */
    public void uploadLatestLogImmediately() {
        for (LogChannel channel : channels.values()) {
            channel.uploadLogImmediately();
        }
    }
}
