/*
 * Supplies NewMailManager in two steps: get() resolves a CacheManager through its provider, then
 * the module returns that cache manager's new mail manager.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.NewMailManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TopManagerModule_ProvideNewMailManagerFactory
    implements Factory<NewMailManager> {
  private final TopManagerModule module;

  /**
   * Held as a Provider, so the CacheManager is fetched each time get() runs instead of once at
   * construction.
   */
  private final Provider<CacheManager> cacheManagerProvider;

  public TopManagerModule_ProvideNewMailManagerFactory(
      TopManagerModule module, Provider<CacheManager> cacheManagerProvider) {
    this.module = module;
    this.cacheManagerProvider = cacheManagerProvider;
  }

  @Override
  public NewMailManager get() {
    return provideNewMailManager(module, cacheManagerProvider.get());
  }

  public static TopManagerModule_ProvideNewMailManagerFactory create(
      TopManagerModule module, Provider<CacheManager> cacheManagerProvider) {
    return new TopManagerModule_ProvideNewMailManagerFactory(module, cacheManagerProvider);
  }

  public static NewMailManager provideNewMailManager(
      TopManagerModule instance, CacheManager cacheManager) {
    // Throws a NullPointerException when the cache manager returns no new mail manager, so callers
    // never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideNewMailManager(cacheManager));
  }
}
