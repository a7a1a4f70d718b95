/*
 * Supplies SearchHistoryAdapter to dependency injection by passing a Context, the data source
 * manager and the filtered search history straight to its constructor. create wires the three
 * providers; each get() queries them again and builds a new adapter, and newInstance builds one
 * from values the caller already has, with no fields set afterwards.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;
import com.zalvono.dsmail.model.runtime.DataSourceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchHistoryAdapter_Factory implements Factory<SearchHistoryAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<DataSourceManager> dataSourceManagerProvider;

  private final Provider<FtsFilteredSearchHistory> searchHistoryProvider;

  public SearchHistoryAdapter_Factory(Provider<Context> contextProvider,
      Provider<DataSourceManager> dataSourceManagerProvider,
      Provider<FtsFilteredSearchHistory> searchHistoryProvider) {
    this.contextProvider = contextProvider;
    this.dataSourceManagerProvider = dataSourceManagerProvider;
    this.searchHistoryProvider = searchHistoryProvider;
  }

  @Override
  public SearchHistoryAdapter get() {
    return newInstance(contextProvider.get(), dataSourceManagerProvider.get(), searchHistoryProvider.get());
  }

  public static SearchHistoryAdapter_Factory create(Provider<Context> contextProvider,
      Provider<DataSourceManager> dataSourceManagerProvider,
      Provider<FtsFilteredSearchHistory> searchHistoryProvider) {
    return new SearchHistoryAdapter_Factory(contextProvider, dataSourceManagerProvider, searchHistoryProvider);
  }

  public static SearchHistoryAdapter newInstance(Context context,
      DataSourceManager dataSourceManager, FtsFilteredSearchHistory searchHistory) {
    return new SearchHistoryAdapter(context, dataSourceManager, searchHistory);
  }
}
