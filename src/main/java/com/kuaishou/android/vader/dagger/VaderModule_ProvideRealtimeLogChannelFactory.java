/*
 * Supplies the realtime LogChannel to the Dagger graph. get() resolves the context, persistor and
 * sequence id generator, delegates construction to VaderModule.provideRealtimeLogChannel, and
 * fails on a null result. Without its DoubleCheck wrapper in DaggerVaderComponent, every get()
 * would call the module again.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VaderModule_ProvideRealtimeLogChannelFactory implements Provider<LogChannel> {
  private final VaderModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LogRecordPersistor> persistorProvider;

  /**
   * This provider is shared with the other channel factories in the component, so ids for every
   * channel come from one generator instance.
   */
  private final Provider<SequenceIdGenerator> generatorProvider;

  public VaderModule_ProvideRealtimeLogChannelFactory(VaderModule module,
      Provider<Context> contextProvider, Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.persistorProvider = persistorProvider;
    this.generatorProvider = generatorProvider;
  }

  @Override
  public LogChannel get() {
    return provideRealtimeLogChannel(module, contextProvider.get(), persistorProvider.get(), generatorProvider.get());
  }

  public static VaderModule_ProvideRealtimeLogChannelFactory create(VaderModule module,
      Provider<Context> contextProvider, Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> generatorProvider) {
    return new VaderModule_ProvideRealtimeLogChannelFactory(module, contextProvider, persistorProvider, generatorProvider);
  }

  /**
   * Static entry point used by get(). It can also be called with ready-made dependencies, skipping
   * the providers.
   */
  public static LogChannel provideRealtimeLogChannel(VaderModule instance, Context context,
      LogRecordPersistor persistor, SequenceIdGenerator generator) {
    return Preconditions.checkNotNull(instance.provideRealtimeLogChannel(context, persistor, generator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
