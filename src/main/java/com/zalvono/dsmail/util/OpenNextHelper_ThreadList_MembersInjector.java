/*
 * Sets mDataSetManager on an existing ThreadList through OpenNextHelper_MembersInjector's static
 * setter, which takes it because ThreadList is accepted as an OpenNextHelper.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.ThreadList;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenNextHelper_ThreadList_MembersInjector implements MembersInjector<ThreadList> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_ThreadList_MembersInjector(
      Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  public static MembersInjector<ThreadList> create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_ThreadList_MembersInjector(mDataSetManagerProvider);
  }

  @Override
  public void injectMembers(ThreadList instance) {
    // One get() per call; the field write itself lives in the shared OpenNextHelper setter.
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
  }
}
