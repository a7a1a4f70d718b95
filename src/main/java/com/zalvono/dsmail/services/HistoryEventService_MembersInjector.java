/*
 * Sets the cacheManager field of a HistoryEventService from a CacheManager provider. The
 * constructor or create captures the provider, and injectMembers resolves one value and passes it
 * to the static injectCacheManager, which code already holding a CacheManager can call directly.
 */
package com.zalvono.dsmail.services;

import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryEventService_MembersInjector implements MembersInjector<HistoryEventService> {
  private final Provider<CacheManager> cacheManagerProvider;

  public HistoryEventService_MembersInjector(Provider<CacheManager> cacheManagerProvider) {
    this.cacheManagerProvider = cacheManagerProvider;
  }

  public static MembersInjector<HistoryEventService> create(Provider<CacheManager> cacheManagerProvider) {
    return new HistoryEventService_MembersInjector(cacheManagerProvider);
  }

  @Override
  public void injectMembers(HistoryEventService instance) {
    // get() is called once per injection, so the field holds whatever object the provider returns
    // at that moment; whether later calls return the same object is up to the provider.
    injectCacheManager(instance, cacheManagerProvider.get());
  }

  public static void injectCacheManager(HistoryEventService instance, CacheManager cacheManager) {
    instance.cacheManager = cacheManager;
  }
}
