/*
 * Builds a MessagePager with its no-argument constructor, then sets its inherited mDataSetManager
 * field through OpenNextHelper_MembersInjector, since MessagePager is passed where an
 * OpenNextHelper is expected. Each get() returns a new MessagePager and calls the DataSetManager
 * provider once.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.MessagePager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenNextHelper_MessagePager_Factory implements Factory<MessagePager> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_MessagePager_Factory(Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  @Override
  public MessagePager get() {
    MessagePager instance = newInstance();
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    return instance;
  }

  public static OpenNextHelper_MessagePager_Factory create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_MessagePager_Factory(mDataSetManagerProvider);
  }

  /**
   * newInstance alone does not set mDataSetManager; get() adds that step after construction.
   */
  public static MessagePager newInstance() {
    return new MessagePager();
  }
}
