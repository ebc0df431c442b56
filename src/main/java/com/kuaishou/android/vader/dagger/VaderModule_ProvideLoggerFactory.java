/*
 * Dagger provider that fetches the Logger from VaderModule on each get() and throws if it is null.
 * The component shares this single DoubleCheck-wrapped logger with the persistor and sequence id
 * generator factories.
 */
package com.kuaishou.android.vader.dagger;

import com.kuaishou.android.vader.Logger;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VaderModule_ProvideLoggerFactory implements Provider<Logger> {
  private final VaderModule module;

  public VaderModule_ProvideLoggerFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    return provideLogger(module);
  }

  public static VaderModule_ProvideLoggerFactory create(VaderModule module) {
    return new VaderModule_ProvideLoggerFactory(module);
  }

  public static Logger provideLogger(VaderModule instance) {
    return Preconditions.checkNotNull(instance.provideLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
