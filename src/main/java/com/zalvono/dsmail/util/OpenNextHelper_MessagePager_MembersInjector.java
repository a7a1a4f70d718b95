/*
 * Sets mDataSetManager on an existing MessagePager by reusing OpenNextHelper_MembersInjector's
 * static setter rather than writing the field here, which works because MessagePager is accepted
 * as an OpenNextHelper.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.MessagePager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenNextHelper_MessagePager_MembersInjector implements MembersInjector<MessagePager> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_MessagePager_MembersInjector(
      Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  public static MembersInjector<MessagePager> create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_MessagePager_MembersInjector(mDataSetManagerProvider);
  }

  @Override
  public void injectMembers(MessagePager instance) {
    // Keeping the single shared setter means a change to how OpenNextHelper stores its
    // DataSetManager needs updating in one place only.
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
  }
}
