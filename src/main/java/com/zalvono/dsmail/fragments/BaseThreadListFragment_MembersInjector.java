/*
 * Fills six fields of a BaseThreadListFragment from providers given to the constructor: the data
 * mode helper, the data set, mailbox and label managers, the action helper and the thread-list
 * open-next helper. injectMembers pulls one value per provider in a fixed order and writes it
 * through the matching static setter. Each setter assigns the field directly and can be called
 * alone to set a single field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseThreadListFragment_MembersInjector implements MembersInjector<BaseThreadListFragment> {
  /**
   * Provider fields are only read after construction, never reassigned, so one injector can fill
   * any number of fragments.
   */
  private final Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<ActionHelper> mActionHelperProvider;

  private final Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider;

  public BaseThreadListFragment_MembersInjector(
      Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider) {
    this.mDataModeHelperProvider = mDataModeHelperProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mActionHelperProvider = mActionHelperProvider;
    this.mOpenNextHelperProvider = mOpenNextHelperProvider;
  }

  /**
   * Takes the same parameters as the constructor but returns the interface type, so callers hold
   * only a MembersInjector<BaseThreadListFragment>.
   */
  public static MembersInjector<BaseThreadListFragment> create(
      Provider<BaseThreadListFragment.DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider, Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider) {
    return new BaseThreadListFragment_MembersInjector(mDataModeHelperProvider, mDataSetManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mActionHelperProvider, mOpenNextHelperProvider);
  }

  @Override
  public void injectMembers(BaseThreadListFragment instance) {
    // Values are fetched and assigned one at a time in this order; if any get() throws, the fields
    // already set keep their new values and the later fields stay as they were.
    injectMDataModeHelper(instance, mDataModeHelperProvider.get());
    injectMDataSetManager(instance, mDataSetManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
    injectMActionHelper(instance, mActionHelperProvider.get());
    injectMOpenNextHelper(instance, mOpenNextHelperProvider.get());
  }

  public static void injectMDataModeHelper(BaseThreadListFragment instance,
      BaseThreadListFragment.DataModeHelper mDataModeHelper) {
    // Setters do no null checks, so a null value replaces whatever the field held.
    instance.mDataModeHelper = mDataModeHelper;
  }

  public static void injectMDataSetManager(BaseThreadListFragment instance,
      DataSetManager mDataSetManager) {
    instance.mDataSetManager = mDataSetManager;
  }

  public static void injectMMailboxManager(BaseThreadListFragment instance,
      MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(BaseThreadListFragment instance,
      LabelManager mLabelManager) {
    instance.mLabelManager = mLabelManager;
  }

  public static void injectMActionHelper(BaseThreadListFragment instance,
      ActionHelper mActionHelper) {
    instance.mActionHelper = mActionHelper;
  }

  public static void injectMOpenNextHelper(BaseThreadListFragment instance,
      OpenNextHelper.ThreadList mOpenNextHelper) {
    instance.mOpenNextHelper = mOpenNextHelper;
  }
}
