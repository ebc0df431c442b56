/*
 * Dagger provider returning the VaderConfig obtained from VaderModule, with a null result
 * rejected. Inside DaggerVaderComponent it is wrapped in DoubleCheck and consumed only by the
 * Assembler factory, so the module method runs once per component.
 */
package com.kuaishou.android.vader.dagger;

import com.kuaishou.android.vader.uploader.VaderConfig;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VaderModule_ProvideVaderConfigFactory implements Provider<VaderConfig> {
  private final VaderModule module;

  public VaderModule_ProvideVaderConfigFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public VaderConfig get() {
    return provideVaderConfig(module);
  }

  public static VaderModule_ProvideVaderConfigFactory create(VaderModule module) {
    return new VaderModule_ProvideVaderConfigFactory(module);
  }

  public static VaderConfig provideVaderConfig(VaderModule instance) {
    return Preconditions.checkNotNull(instance.provideVaderConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
