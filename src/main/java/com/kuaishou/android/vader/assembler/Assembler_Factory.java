package com.kuaishou.android.vader.assembler;

import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.VaderConfig;

import javax.inject.Provider;

/**
 * Builds Assembler instances from providers; every get() creates a new instance, so a single
 * instance depends on the enclosing component's scope.
 */
public final class Assembler_Factory implements Provider<Assembler> {
  private final Provider<VaderConfig> configProvider;

  private final Provider<LogRecordPersistor> persistorProvider;

  private final Provider<SequenceIdGenerator> generatorProvider;

  private final Provider<LogChannel> realtimeChannelProvider;

  private final Provider<LogChannel> highFreqChannelProvider;

  private final Provider<LogChannel> normalChannelProvider;

  private final Provider<String> logControlConfigProvider;

  /**
   * Keeps the providers without calling them, so dependencies are resolved only when get() runs.
   */
  public Assembler_Factory(
      Provider<VaderConfig> configProvider,
      Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider,
      Provider<LogChannel> realtimeChannelProvider,
      Provider<LogChannel> highFreqChannelProvider,
      Provider<LogChannel> normalChannelProvider,
      Provider<String> logControlConfigProvider) {
    this.configProvider = configProvider;
    this.persistorProvider = persistorProvider;
    this.generatorProvider = generatorProvider;
    this.realtimeChannelProvider = realtimeChannelProvider;
    this.highFreqChannelProvider = highFreqChannelProvider;
    this.normalChannelProvider = normalChannelProvider;
    this.logControlConfigProvider = logControlConfigProvider;
  }

  @Override
  public Assembler get() {
    // The argument order must match the Assembler constructor: config, persistor, generator, then
    // real-time, high-frequency and normal channels, then the config string. All three channels
    // have the same type, so swapping them still compiles but routes logs to the wrong channel.
    return new Assembler(
        configProvider.get(),
        persistorProvider.get(),
        generatorProvider.get(),
        realtimeChannelProvider.get(),
        highFreqChannelProvider.get(),
        normalChannelProvider.get(),
        logControlConfigProvider.get());
  }

  public static Assembler_Factory create(
      Provider<VaderConfig> configProvider,
      Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider,
      Provider<LogChannel> realtimeChannelProvider,
      Provider<LogChannel> highFreqChannelProvider,
      Provider<LogChannel> normalChannelProvider,
      Provider<String> logControlConfigProvider) {
    return new Assembler_Factory(
        configProvider,
        persistorProvider,
        generatorProvider,
        realtimeChannelProvider,
        highFreqChannelProvider,
        normalChannelProvider,
        logControlConfigProvider);
  }

  /**
   * Builds an Assembler directly from resolved values, skipping the providers; the same channel
   * order applies.
   */
  public static Assembler newInstance(
      VaderConfig config,
      LogRecordPersistor persistor,
      SequenceIdGenerator generator,
      LogChannel realTimeLogChannel,
      LogChannel highFreqLogChannel,
      LogChannel normalLogChannel,
      String logControlConfig) {
    return new Assembler(config, persistor, generator, realTimeLogChannel, highFreqLogChannel,
        normalLogChannel, logControlConfig);
  }
}
