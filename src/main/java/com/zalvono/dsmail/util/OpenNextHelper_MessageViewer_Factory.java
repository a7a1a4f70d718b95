/*
 * Creates a MessageViewer through its no-argument constructor and then fills its inherited
 * mDataSetManager field via OpenNextHelper_MembersInjector, which accepts it because MessageViewer
 * is an OpenNextHelper. Every get() call yields a fresh MessageViewer and one call to the
 * DataSetManager provider.
 */
package com.zalvono.dsmail.util;

import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.util.OpenNextHelper.MessageViewer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OpenNextHelper_MessageViewer_Factory implements Factory<MessageViewer> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  public OpenNextHelper_MessageViewer_Factory(Provider<DataSetManager> mDataSetManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
  }

  @Override
  public MessageViewer get() {
    MessageViewer instance = newInstance();
    OpenNextHelper_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    return instance;
  }

  public static OpenNextHelper_MessageViewer_Factory create(
      Provider<DataSetManager> mDataSetManagerProvider) {
    return new OpenNextHelper_MessageViewer_Factory(mDataSetManagerProvider);
  }

  /**
   * Construction only; the DataSetManager is set by get(), not here.
   */
  public static MessageViewer newInstance() {
    return new MessageViewer();
  }
}
