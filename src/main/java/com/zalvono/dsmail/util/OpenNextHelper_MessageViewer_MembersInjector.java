/*
 * Sets mDataSetManager on an already constructed MessageViewer, delegating to
 * OpenNextHelper_MembersInjector's static setter since MessageViewer is accepted as an
 * OpenNextHelper.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.MessageViewer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenNextHelper_MessageViewer_MembersInjector implements MembersInjector<MessageViewer> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_MessageViewer_MembersInjector(
      Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  public static MembersInjector<MessageViewer> create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_MessageViewer_MembersInjector(mDataSetManagerProvider);
  }

  @Override
  public void injectMembers(MessageViewer instance) {
    // The provider is called once per injection, and the result is written through the shared
    // OpenNextHelper setter.
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
  }
}
