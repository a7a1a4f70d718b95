/*
 * Exposes FragmentModule's PgpProcessorConfig binding as a Factory that needs only the module
 * instance, since the provider method takes no dependencies.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentModule_ProvidePgpProcessorConfigFactory
    implements Factory<PgpProcessorConfig> {
  private final FragmentModule module;

  public FragmentModule_ProvidePgpProcessorConfigFactory(FragmentModule module) {
    this.module = module;
  }

  @Override
  public PgpProcessorConfig get() {
    // Each call reaches the module, which builds a new PgpProcessorConfig, so callers never share
    // one through this factory.
    return providePgpProcessorConfig(module);
  }

  public static FragmentModule_ProvidePgpProcessorConfigFactory create(FragmentModule module) {
    return new FragmentModule_ProvidePgpProcessorConfigFactory(module);
  }

  public static PgpProcessorConfig providePgpProcessorConfig(FragmentModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePgpProcessorConfig());
  }
}
