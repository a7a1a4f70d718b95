/*
 * Sets the mDataSetManager field of an OpenNextHelper from a DataSetManager provider. The static
 * injectMDataSetManager is also called by the MessagePager, MessageViewer and ThreadList factories
 * and injectors in this package, because each of those types is accepted where an OpenNextHelper
 * is expected.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenNextHelper_MembersInjector implements MembersInjector<OpenNextHelper> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_MembersInjector(Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  public static MembersInjector<OpenNextHelper> create(Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_MembersInjector(mDataSetManagerProvider);
  }

  @Override
  public void injectMembers(OpenNextHelper instance) {
    // One provider get() happens per injectMembers call.
    injectMDataSetManager(instance, mDataSetManagerProvider.get());
  }

  public static void injectMDataSetManager(OpenNextHelper instance,
      DataSetManager mDataSetManager) {
    instance.mDataSetManager = mDataSetManager;
  }
}
