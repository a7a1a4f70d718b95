/*
 * Builds a MultipleMessageViewAdapter through Dagger. It holds one Provider for each constructor
 * argument, and on each get it asks both providers for a value and passes the two values to the
 * adapter's constructor.
 */
package com.zalvono.dsmail.adapters.multiplemessage;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MultipleMessageViewAdapter_Factory implements Factory<MultipleMessageViewAdapter> {
  private final Provider<Context> contextProvider;

  private final Provider<DataSetManager> dataSetManagerProvider;

  public MultipleMessageViewAdapter_Factory(Provider<Context> contextProvider,
      Provider<DataSetManager> dataSetManagerProvider) {
    this.contextProvider = contextProvider;
    this.dataSetManagerProvider = dataSetManagerProvider;
  }

  @Override
  public MultipleMessageViewAdapter get() {
    // Each call takes values from both providers and creates a new adapter. Whether the Context or
    // DataSetManager is shared between adapters depends on how those providers are scoped.
    return newInstance(contextProvider.get(), dataSetManagerProvider.get());
  }

  public static MultipleMessageViewAdapter_Factory create(Provider<Context> contextProvider,
      Provider<DataSetManager> dataSetManagerProvider) {
    return new MultipleMessageViewAdapter_Factory(contextProvider, dataSetManagerProvider);
  }

  /**
   * Calls the constructor with no injection step, since the adapter needs nothing beyond these two
   * arguments.
   */
  public static MultipleMessageViewAdapter newInstance(Context context, DataSetManager dataSetManager) {
    return new MultipleMessageViewAdapter(context, dataSetManager);
  }
}
