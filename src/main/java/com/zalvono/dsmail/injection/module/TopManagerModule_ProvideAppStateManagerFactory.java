/*
 * Adapts TopManagerModule.provideAppStateManager to a Factory that holds just the module instance.
 * The static method can be called directly with a module to get the same result.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.AppStateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideAppStateManagerFactory
    implements Factory<AppStateManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideAppStateManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public AppStateManager get() {
    return provideAppStateManager(module);
  }

  public static TopManagerModule_ProvideAppStateManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideAppStateManagerFactory(module);
  }

  public static AppStateManager provideAppStateManager(TopManagerModule instance) {
    // Throws a NullPointerException if the module's AppStateManager.getInstance() call returns
    // null, rather than injecting null.
    return Preconditions.checkNotNullFromProvides(instance.provideAppStateManager());
  }
}
