/*
 * Builds LogChannel instances for dependency injection by pulling each constructor argument from
 * its javax.inject Provider. get() asks every provider again on each call and returns a new
 * channel, so nothing is cached between calls. newInstance takes ready values instead and skips
 * the providers entirely, while create is a static shortcut for the constructor.
 */
package com.kuaishou.android.vader.channel;

import android.content.Context;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.LogUploader;

import javax.inject.Provider;

public final class LogChannel_Factory implements Provider<LogChannel> {
  private final Provider<Context> contextProvider;

  private final Provider<Channel> channelProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<LogUploader> uploaderProvider;

  private final Provider<LogRecordPersistor> persistorProvider;

  private final Provider<SequenceIdGenerator> generatorProvider;

  /**
   * Holds a boxed interval in milliseconds that get() unboxes, so a provider returning null makes
   * get() throw NullPointerException.
   */
  private final Provider<Long> defaultRequestIntervalMsProvider;

  public LogChannel_Factory(Provider<Context> contextProvider,
      Provider<Channel> channelProvider,
      Provider<Logger> loggerProvider,
      Provider<LogUploader> uploaderProvider,
      Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider,
      Provider<Long> defaultRequestIntervalMsProvider) {
    this.contextProvider = contextProvider;
    this.channelProvider = channelProvider;
    this.loggerProvider = loggerProvider;
    this.uploaderProvider = uploaderProvider;
    this.persistorProvider = persistorProvider;
    this.generatorProvider = generatorProvider;
    this.defaultRequestIntervalMsProvider = defaultRequestIntervalMsProvider;
  }

  public static LogChannel_Factory create(Provider<Context> contextProvider,
      Provider<Channel> channelProvider, Provider<Logger> loggerProvider,
      Provider<LogUploader> uploaderProvider, Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider,
      Provider<Long> defaultRequestIntervalMsProvider) {
    // Only stores the providers; none of them is queried until get() runs.
    return new LogChannel_Factory(contextProvider, channelProvider, loggerProvider, uploaderProvider, persistorProvider, generatorProvider, defaultRequestIntervalMsProvider);
  }

  public static LogChannel newInstance(Context context, Channel channel, Logger logger, LogUploader uploader, LogRecordPersistor persistor, SequenceIdGenerator generator, long defaultRequestIntervalMs) {
    return new LogChannel(context, channel, logger, uploader, persistor, generator, defaultRequestIntervalMs);
  }

  @Override
  public LogChannel get() {
    // Each provider is queried exactly once per call, in constructor-argument order, so two calls
    // can receive different context, uploader or persistor objects if the providers hand out new
    // ones.
    LogChannel instance = new LogChannel(contextProvider.get(), channelProvider.get(), loggerProvider.get(), uploaderProvider.get(), persistorProvider.get(), generatorProvider.get(), defaultRequestIntervalMsProvider.get().longValue());
    return instance;
  }
}
