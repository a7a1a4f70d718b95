/*
 * Fills the dependency fields of a ThreadListPageFragment for Dagger. Six of the seven providers
 * go to the static setters of BaseThreadListFragment_MembersInjector; these are the same six, in
 * the same order, that SearchFragment's injector uses. The seventh supplies a DataSourceManager
 * through this class's own setter. The providers are kept at construction and only called inside
 * injectMembers.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.fragments.BaseThreadListFragment.DataModeHelper;
import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadListPageFragment_MembersInjector implements MembersInjector<ThreadListPageFragment> {
  private final Provider<DataModeHelper> mDataModeHelperProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<ActionHelper> mActionHelperProvider;

  /**
   * This is the ThreadList form of OpenNextHelper, matching what SearchFragment receives for the
   * same base setter.
   */
  private final Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider;

  /**
   * The only provider here that does not go through the base-list setters.
   */
  private final Provider<DataSourceManager> mDataSourceManagerProvider;

  /**
   * Stores the seven providers without calling or checking them. A null provider fails only when
   * injectMembers calls its get().
   */
  public ThreadListPageFragment_MembersInjector(
      Provider<DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider) {
    this.mDataModeHelperProvider = mDataModeHelperProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mActionHelperProvider = mActionHelperProvider;
    this.mOpenNextHelperProvider = mOpenNextHelperProvider;
    this.mDataSourceManagerProvider = mDataSourceManagerProvider;
  }

  /**
   * Static factory that forwards to the constructor, keeping the parameter order.
   */
  public static MembersInjector<ThreadListPageFragment> create(
      Provider<DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider) {
    return new ThreadListPageFragment_MembersInjector(mDataModeHelperProvider, mDataSetManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mActionHelperProvider, mOpenNextHelperProvider, mDataSourceManagerProvider);
  }

  /**
   * Sets the base-list fields first and the DataSourceManager last, calling each get() just before
   * its setter. If a provider throws, the earlier fields stay set and the later ones keep their
   * old values. Calling this again overwrites all seven fields.
   */
  @Override
  public void injectMembers(ThreadListPageFragment instance) {
    BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, mDataModeHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, mLabelManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, mActionHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, mOpenNextHelperProvider.get());
    injectMDataSourceManager(instance, mDataSourceManagerProvider.get());
  }

  /**
   * Static, so the field can be set on its own. The argument is stored unchanged, null included,
   * and the direct assignment requires the field to be reachable from this package.
   */
  public static void injectMDataSourceManager(ThreadListPageFragment instance,
      DataSourceManager mDataSourceManager) {
    instance.mDataSourceManager = mDataSourceManager;
  }
}
