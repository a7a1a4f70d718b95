package com.zalvono.dsmail.injection.module;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the work environment again; nothing is cached here. Throws if it
 * returns null.
 */
public final class TopManagerModule_ProvideWorkEnvironmentFactory implements Factory<WorkEnvironment> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideWorkEnvironmentFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public WorkEnvironment get() {
    return provideWorkEnvironment(module);
  }

  public static TopManagerModule_ProvideWorkEnvironmentFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideWorkEnvironmentFactory(module);
  }

  public static WorkEnvironment provideWorkEnvironment(TopManagerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideWorkEnvironment());
  }
}
