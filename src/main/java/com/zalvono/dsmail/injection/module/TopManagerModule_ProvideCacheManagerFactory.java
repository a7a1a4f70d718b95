/*
 * Adapts TopManagerModule.provideCacheManager to a Factory that holds only the module and forwards
 * each get() to the static method.
 */
package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TopManagerModule_ProvideCacheManagerFactory implements Factory<CacheManager> {
  private final TopManagerModule module;

  public TopManagerModule_ProvideCacheManagerFactory(TopManagerModule module) {
    this.module = module;
  }

  @Override
  public CacheManager get() {
    return provideCacheManager(module);
  }

  public static TopManagerModule_ProvideCacheManagerFactory create(TopManagerModule module) {
    return new TopManagerModule_ProvideCacheManagerFactory(module);
  }

  public static CacheManager provideCacheManager(TopManagerModule instance) {
    // Each call reads the cache manager from StatusManager again and throws a NullPointerException
    // if it is null.
    return Preconditions.checkNotNullFromProvides(instance.provideCacheManager());
  }
}
