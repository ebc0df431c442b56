/*
 * Turns one VaderConfig into the bindings the component needs: the logger, the database, three
 * LogChannels and the control config string. The database is a singleton, but the channel bindings
 * are not scoped, so each injection builds a new LogChannel with its own thread. All the channels
 * share the one lazily built LogUploader.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.LogUploader;
import com.kuaishou.android.vader.uploader.VaderConfig;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Builds vader's parts from its config. The three channels share one uploader; real-time and
 * high-frequency logs are sent at a fifth of the normal interval (at least 1 s).
 */
@Module
public class VaderModule {
    private final VaderConfig config;
    /**
     * Built on first use by uploader(), under this module's lock, and reused for every later
     * channel.
     */
    private LogUploader uploader;

    public VaderModule(VaderConfig config) {
        this.config = config;
    }

    private synchronized LogUploader uploader() {
        if (uploader == null) {
            uploader = new LogUploader(config);
        }
        return uploader;
    }

    private long fastInterval() {
        // A 30000 ms interval gives 6000 ms, while 3000 ms gives 600, which is raised to 1000.
        return Math.max(1000L, config.requestIntervalMs() / 5);
    }

    @Provides
    VaderConfig provideVaderConfig() {
        return config;
    }

    @Provides
    Logger provideLogger() {
        return config.logger();
    }

    @Provides
    @Singleton
    LogRecordDatabase provideDatabase(Context context) {
        return new LogRecordDatabase(context);
    }

    @Provides
    @Named("channel.realtime")
    LogChannel provideRealtimeLogChannel(Context context, LogRecordPersistor persistor, SequenceIdGenerator generator) {
        return new LogChannel(context, Channel.REAL_TIME, config.logger(), uploader(), persistor, generator, fastInterval());
    }

    @Provides
    @Named("channel.highFreq")
    LogChannel provideHighFreqLogChannel(Context context, LogRecordPersistor persistor, SequenceIdGenerator generator) {
        return new LogChannel(context, Channel.HIGH_FREQ, config.logger(), uploader(), persistor, generator, fastInterval());
    }

    @Provides
    @Named("channel.normal")
    LogChannel provideNormalLogChannel(Context context, LogRecordPersistor persistor, SequenceIdGenerator generator) {
        // Only the normal channel uses the configured interval unchanged.
        return new LogChannel(context, Channel.NORMAL, config.logger(), uploader(), persistor, generator, config.requestIntervalMs());
    }

    @Provides
    @Named("controlConfig.log")
    String provideLogControlConfig() {
        return config.logControlConfig();
    }
}
