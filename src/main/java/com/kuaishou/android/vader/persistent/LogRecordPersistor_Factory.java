/*
 * Builds a LogRecordPersistor by pulling a Logger and a LogRecordDatabase from their providers.
 * Each get() asks both providers again and constructs a new instance.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Logger;

import javax.inject.Provider;

/**
 * Creates the {@link LogRecordPersistor} from its two dependencies, in the form of the other
 * factories of the component.
 */
public final class LogRecordPersistor_Factory implements Provider<LogRecordPersistor> {
  private final Provider<Logger> loggerProvider;

  private final Provider<LogRecordDatabase> databaseProvider;

  public LogRecordPersistor_Factory(Provider<Logger> loggerProvider,
      Provider<LogRecordDatabase> databaseProvider) {
    this.loggerProvider = loggerProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LogRecordPersistor get() {
    // Nothing here caches the result, so two calls give two persistors, each with its own database
    // thread.
    return new LogRecordPersistor(loggerProvider.get(), databaseProvider.get());
  }

  public static LogRecordPersistor_Factory create(Provider<Logger> loggerProvider,
      Provider<LogRecordDatabase> databaseProvider) {
    return new LogRecordPersistor_Factory(loggerProvider, databaseProvider);
  }
}
