/*
 * Provider that calls SequenceIdGenerator's constructor on every get(), asking each of its three
 * providers for a value at that moment; it caches nothing itself.
 */
package com.kuaishou.android.vader.ids;

import android.content.Context;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import javax.inject.Provider;

/**
 * Creates the {@link SequenceIdGenerator}, in the form of the other factories of the component.
 */
public final class SequenceIdGenerator_Factory implements Provider<SequenceIdGenerator> {
  private final Provider<Context> contextProvider;

  private final Provider<LogRecordDatabase> databaseProvider;

  private final Provider<Logger> loggerProvider;

  public SequenceIdGenerator_Factory(Provider<Context> contextProvider,
      Provider<LogRecordDatabase> databaseProvider, Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SequenceIdGenerator get() {
    // Dependencies are fetched on each call, not when the factory is made.
    return new SequenceIdGenerator(contextProvider.get(), databaseProvider.get(), loggerProvider.get());
  }

  public static SequenceIdGenerator_Factory create(Provider<Context> contextProvider,
      Provider<LogRecordDatabase> databaseProvider, Provider<Logger> loggerProvider) {
    // Same as calling the constructor.
    return new SequenceIdGenerator_Factory(contextProvider, databaseProvider, loggerProvider);
  }
}
