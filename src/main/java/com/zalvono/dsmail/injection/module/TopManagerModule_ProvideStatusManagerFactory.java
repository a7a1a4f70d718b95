/*
 * Adapts TopManagerModule.provideStatusManager to a Factory. Each get() returns the StatusManager
 * the module read after calling StatusManager.initInstance in its constructor.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.StatusManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideStatusManagerFactory implements Factory<StatusManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideStatusManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public StatusManager get() {
    return provideStatusManager(module);
  }

  public static TopManagerModule_ProvideStatusManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideStatusManagerFactory(module);
  }

  public static StatusManager provideStatusManager(TopManagerModule instance) {
    // Throws a NullPointerException if that stored instance is null, instead of injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideStatusManager());
  }
}
