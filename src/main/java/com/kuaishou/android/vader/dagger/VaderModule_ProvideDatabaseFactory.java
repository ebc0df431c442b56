/*
 * Dagger provider that asks VaderModule for the LogRecordDatabase, passing the Context fetched
 * from the context provider on each call, and rejects a null result. In DaggerVaderComponent it
 * sits inside DoubleCheck, so the module method runs once per component.
 */
package com.kuaishou.android.vader.dagger;

import android.content.Context;

import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VaderModule_ProvideDatabaseFactory implements Provider<LogRecordDatabase> {
  private final VaderModule module;

  private final Provider<Context> contextProvider;

  public VaderModule_ProvideDatabaseFactory(VaderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogRecordDatabase get() {
    return provideDatabase(module, contextProvider.get());
  }

  public static VaderModule_ProvideDatabaseFactory create(VaderModule module,
      Provider<Context> contextProvider) {
    return new VaderModule_ProvideDatabaseFactory(module, contextProvider);
  }

  /**
   * The static form lets callers supply the module and context directly, without a provider.
   */
  public static LogRecordDatabase provideDatabase(VaderModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideDatabase(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
