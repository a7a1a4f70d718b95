package com.zalvono.dsmail.injection.module;

import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Each get() asks the module for the fts filtered search history again; nothing is cached here. Throws if it
 * returns null.
 */
public final class UserModule_ProvideFtsFilteredSearchHistoryFactory implements Factory<FtsFilteredSearchHistory> {
  private final UserModule module;

  public UserModule_ProvideFtsFilteredSearchHistoryFactory(UserModule module) {
    this.module = module;
  }

  @Override
  public FtsFilteredSearchHistory get() {
    return provideFtsFilteredSearchHistory(module);
  }

  public static UserModule_ProvideFtsFilteredSearchHistoryFactory create(UserModule module) {
    return new UserModule_ProvideFtsFilteredSearchHistoryFactory(module);
  }

  public static FtsFilteredSearchHistory provideFtsFilteredSearchHistory(UserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideFtsFilteredSearchHistory());
  }
}
