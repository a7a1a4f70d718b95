/*
 * Supplies a WorkExecutorFactory by calling TopManagerModule.provideWorkExecutorFactory on every
 * get(), with no dependencies of its own. proxyProvideWorkExecutorFactory calls the same method
 * directly and skips the null check.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.sylib.syapi.webapi.work.executor.WorkExecutorFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideWorkExecutorFactoryFactory implements Factory<WorkExecutorFactory> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideWorkExecutorFactoryFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public WorkExecutorFactory get() {
    // A null return from the module throws NullPointerException with this message instead of being
    // injected.
    return Preconditions.checkNotNull(
        module.provideWorkExecutorFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WorkExecutorFactory> create(TopManagerModule module) {
    return new TopManagerModule_ProvideWorkExecutorFactoryFactory(module);
  }

  /** Proxies {@link TopManagerModule#provideWorkExecutorFactory()}. */
  public static WorkExecutorFactory proxyProvideWorkExecutorFactory(TopManagerModule instance) {
    return instance.provideWorkExecutorFactory();
  }
}
