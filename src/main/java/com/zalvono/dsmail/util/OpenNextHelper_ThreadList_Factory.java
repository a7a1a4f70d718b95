/*
 * Produces a ThreadList by calling its no-argument constructor, then setting the inherited
 * mDataSetManager field through OpenNextHelper_MembersInjector, valid because ThreadList is an
 * OpenNextHelper. Each get() creates a new ThreadList and resolves the DataSetManager provider
 * once.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.ThreadList;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenNextHelper_ThreadList_Factory implements Factory<ThreadList> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_ThreadList_Factory(Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  @Override
  public ThreadList get() {
    ThreadList instance = newInstance();
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    return instance;
  }

  public static OpenNextHelper_ThreadList_Factory create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_ThreadList_Factory(mDataSetManagerProvider);
  }

  /**
   * Returns an instance without its DataSetManager; only get() performs that injection.
   */
  public static ThreadList newInstance() {
    return new ThreadList();
  }
}
