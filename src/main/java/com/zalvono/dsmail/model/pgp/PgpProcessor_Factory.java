/*
 * Dagger factory that builds a PgpProcessor from a config provider. get asks the provider for a
 * config on every call and returns a new processor each time.
 */
package com.zalvono.dsmail.model.pgp;

import com.zalvono.dsmail.model.pgp.data.PgpProcessorConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PgpProcessor_Factory implements Factory<PgpProcessor> {
  private final Provider<PgpProcessorConfig> processorConfigProvider;

  public PgpProcessor_Factory(Provider<PgpProcessorConfig> processorConfigProvider) {
    this.processorConfigProvider = processorConfigProvider;
  }

  @Override
  public PgpProcessor get() {
    return newInstance(processorConfigProvider.get());
  }

  public static PgpProcessor_Factory create(Provider<PgpProcessorConfig> processorConfigProvider) {
    return new PgpProcessor_Factory(processorConfigProvider);
  }

  /**
   * Builds a processor directly from a config that is already available, without a provider.
   */
  public static PgpProcessor newInstance(PgpProcessorConfig processorConfig) {
    return new PgpProcessor(processorConfig);
  }
}
