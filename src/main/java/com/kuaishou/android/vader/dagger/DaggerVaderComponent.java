/*
 * Wires the Vader object graph. The builder takes a ContextModule and a VaderModule, and
 * initialize() wraps each factory in DoubleCheck so every binding is created once per component
 * and then shared. Providers are built in dependency order, because each factory receives the
 * already-built providers it needs; the chain ends with the Assembler that getAssembler() returns.
 * No module method runs until getAssembler() first calls get(), which then pulls in the config,
 * persistor, id generator, the three channels and the control config string.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.assembler.Assembler;
import com.kuaishou.android.vader.assembler.Assembler_Factory;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.ids.SequenceIdGenerator_Factory;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.persistent.LogRecordPersistor_Factory;
import com.kuaishou.android.vader.uploader.VaderConfig;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerVaderComponent implements VaderComponent {
  private Provider<VaderConfig> provideVaderConfigProvider;

  private Provider<Context> provideContextProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<LogRecordDatabase> provideDatabaseProvider;

  private Provider<LogRecordPersistor> logRecordPersistorProvider;

  private Provider<SequenceIdGenerator> sequenceIdGeneratorProvider;

  private Provider<LogChannel> provideRealtimeLogChannelProvider;

  private Provider<LogChannel> provideHighFreqLogChannelProvider;

  private Provider<LogChannel> provideNormalLogChannelProvider;

  private Provider<String> provideLogControlConfigProvider;

  private Provider<Assembler> assemblerProvider;

  private DaggerVaderComponent(ContextModule contextModuleParam, VaderModule vaderModuleParam) {
    initialize(contextModuleParam, vaderModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final ContextModule contextModuleParam,
      final VaderModule vaderModuleParam) {
    // DoubleCheck.provider gives a lazily created, thread-safe single instance per binding.
    // Without it, each get() would call the module again.
    this.provideVaderConfigProvider = DoubleCheck.provider(VaderModule_ProvideVaderConfigFactory.create(vaderModuleParam));
    this.provideLoggerProvider = DoubleCheck.provider(VaderModule_ProvideLoggerFactory.create(vaderModuleParam));
    // Context must be assigned before the database and id generator providers below, because their
    // factories capture this field's value when they are created.
    this.provideContextProvider = DoubleCheck.provider(ContextModule_ProvideContextFactory.create(contextModuleParam));
    this.provideDatabaseProvider = DoubleCheck.provider(VaderModule_ProvideDatabaseFactory.create(vaderModuleParam, provideContextProvider));
    // The persistor and the sequence id generator share the same database and logger instances
    // through these providers.
    this.logRecordPersistorProvider = DoubleCheck.provider(LogRecordPersistor_Factory.create(provideLoggerProvider, provideDatabaseProvider));
    this.sequenceIdGeneratorProvider = DoubleCheck.provider(SequenceIdGenerator_Factory.create(provideContextProvider, provideDatabaseProvider, provideLoggerProvider));
    // All three channels receive the same persistor and id generator instances; only the module
    // method differs from channel to channel.
    this.provideRealtimeLogChannelProvider = DoubleCheck.provider(VaderModule_ProvideRealtimeLogChannelFactory.create(vaderModuleParam, provideContextProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider));
    this.provideHighFreqLogChannelProvider = DoubleCheck.provider(VaderModule_ProvideHighFreqLogChannelFactory.create(vaderModuleParam, provideContextProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider));
    this.provideNormalLogChannelProvider = DoubleCheck.provider(VaderModule_ProvideNormalLogChannelFactory.create(vaderModuleParam, provideContextProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider));
    this.provideLogControlConfigProvider = DoubleCheck.provider(VaderModule_ProvideLogControlConfigFactory.create(vaderModuleParam));
    // The assembler provider is created last because its factory takes every provider above.
    this.assemblerProvider = DoubleCheck.provider(Assembler_Factory.create(provideVaderConfigProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider, provideRealtimeLogChannelProvider, provideHighFreqLogChannelProvider, provideNormalLogChannelProvider, provideLogControlConfigProvider));
  }

  @Override
  public Assembler getAssembler() {
    // The first call builds the whole graph behind the assembler; later calls return the same
    // instance.
    return assemblerProvider.get();
  }

  /**
   * Both setters reject null, and build() throws IllegalStateException if either module was never
   * set.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private VaderModule vaderModule;

    private Builder() {
    }

    public VaderComponent build() {
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      Preconditions.checkBuilderRequirement(vaderModule, VaderModule.class);
      return new DaggerVaderComponent(contextModule, vaderModule);
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder vaderModule(VaderModule vaderModule) {
      this.vaderModule = Preconditions.checkNotNull(vaderModule);
      return this;
    }
  }
}
