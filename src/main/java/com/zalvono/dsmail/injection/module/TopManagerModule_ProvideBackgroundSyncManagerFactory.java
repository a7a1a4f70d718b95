/*
 * Supplies BackgroundSyncManager by chaining two bindings. get() first resolves a CacheManager
 * through the injected provider, then passes it to the module, which returns that cache manager's
 * background sync manager.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideBackgroundSyncManagerFactory
    implements Factory<BackgroundSyncManager> {
  private final TopManagerModule module;

  /**
   * Kept as a Provider so the CacheManager is looked up on each get() rather than fixed at
   * construction.
   */
  private final Provider<CacheManager> cacheManagerProvider;

  public TopManagerModule_ProvideBackgroundSyncManagerFactory(
      TopManagerModule module, Provider<CacheManager> cacheManagerProvider) {
    this.module = module;
    this.cacheManagerProvider = cacheManagerProvider;
  }

  @Override
  public BackgroundSyncManager get() {
    return provideBackgroundSyncManager(module, cacheManagerProvider.get());
  }

  public static TopManagerModule_ProvideBackgroundSyncManagerFactory create(
      TopManagerModule module, Provider<CacheManager> cacheManagerProvider) {
    return new TopManagerModule_ProvideBackgroundSyncManagerFactory(module, cacheManagerProvider);
  }

  public static BackgroundSyncManager provideBackgroundSyncManager(
      TopManagerModule instance, CacheManager cacheManager) {
    // A null result from the cache manager ends in a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(
        instance.provideBackgroundSyncManager(cacheManager));
  }
}
