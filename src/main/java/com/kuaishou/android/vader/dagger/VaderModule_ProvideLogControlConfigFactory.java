/*
 * Dagger provider for the log control configuration string, taken from
 * VaderModule.provideLogControlConfig on each get(). A null string fails the non-null check, so
 * the module must always return a non-null value.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VaderModule_ProvideLogControlConfigFactory implements Provider<String> {
  private final VaderModule module;

  public VaderModule_ProvideLogControlConfigFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideLogControlConfig(module);
  }

  public static VaderModule_ProvideLogControlConfigFactory create(VaderModule module) {
    return new VaderModule_ProvideLogControlConfigFactory(module);
  }

  public static String provideLogControlConfig(VaderModule instance) {
    return Preconditions.checkNotNull(instance.provideLogControlConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
