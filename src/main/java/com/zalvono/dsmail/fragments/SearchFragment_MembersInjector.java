/*
 * Fills the dependency fields of a SearchFragment for Dagger. Of the nine providers, the first six
 * feed the static setters of BaseThreadListFragment_MembersInjector, the same setters that
 * ThreadListPageFragment's injector calls. The last three feed this class's own setters for the
 * search history, the history adapter and the contact manager. The providers are kept at
 * construction and only called inside injectMembers.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.SearchHistoryAdapter;
import com.zalvono.dsmail.fragments.BaseThreadListFragment.DataModeHelper;
import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.contact.SynoContactManager;
import com.zalvono.dsmail.model.data.search.FtsFilteredSearchHistory;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<DataModeHelper> mDataModeHelperProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<ActionHelper> mActionHelperProvider;

  /**
   * This is the ThreadList form of OpenNextHelper, the same type ThreadListPageFragment receives,
   * not the MessageViewer form used by the multiple-message view.
   */
  private final Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider;

  private final Provider<FtsFilteredSearchHistory> mSearchHistoryProvider;

  private final Provider<SearchHistoryAdapter> mSearchHistoryAdapterProvider;

  /**
   * The declared type is the concrete SynoContactManager, while MultipleMessageViewFragment's
   * injector takes AbstractSynoContactManager.
   */
  private final Provider<SynoContactManager> mSynoContactManagerProvider;

  /**
   * Only stores the providers. A null provider goes unnoticed until injectMembers calls its get().
   */
  public SearchFragment_MembersInjector(
      Provider<DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<FtsFilteredSearchHistory> mSearchHistoryProvider,
      Provider<SearchHistoryAdapter> mSearchHistoryAdapterProvider,
      Provider<SynoContactManager> mSynoContactManagerProvider) {
    this.mDataModeHelperProvider = mDataModeHelperProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mActionHelperProvider = mActionHelperProvider;
    this.mOpenNextHelperProvider = mOpenNextHelperProvider;
    this.mSearchHistoryProvider = mSearchHistoryProvider;
    this.mSearchHistoryAdapterProvider = mSearchHistoryAdapterProvider;
    this.mSynoContactManagerProvider = mSynoContactManagerProvider;
  }

  /**
   * Static factory that forwards to the constructor with the same argument order.
   */
  public static MembersInjector<SearchFragment> create(
      Provider<DataModeHelper> mDataModeHelperProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<OpenNextHelper.ThreadList> mOpenNextHelperProvider,
      Provider<FtsFilteredSearchHistory> mSearchHistoryProvider,
      Provider<SearchHistoryAdapter> mSearchHistoryAdapterProvider,
      Provider<SynoContactManager> mSynoContactManagerProvider) {
    return new SearchFragment_MembersInjector(mDataModeHelperProvider, mDataSetManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mActionHelperProvider, mOpenNextHelperProvider, mSearchHistoryProvider, mSearchHistoryAdapterProvider, mSynoContactManagerProvider);
  }

  /**
   * The six base-list fields are set before the three search fields, and each get() runs just
   * before its setter. A provider that throws therefore leaves the earlier fields set and the
   * later ones untouched. The base setters are handed a SearchFragment, so SearchFragment must fit
   * the instance type they declare. A repeated call replaces every field with new provider
   * results.
   */
  @Override
  public void injectMembers(SearchFragment instance) {
    BaseThreadListFragment_MembersInjector.injectMDataModeHelper(instance, mDataModeHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMDataSetManager(instance, mDataSetManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMLabelManager(instance, mLabelManagerProvider.get());
    BaseThreadListFragment_MembersInjector.injectMActionHelper(instance, mActionHelperProvider.get());
    BaseThreadListFragment_MembersInjector.injectMOpenNextHelper(instance, mOpenNextHelperProvider.get());
    // From here on the setters are this class's own. They write SearchFragment fields that the
    // base setters above do not cover.
    injectMSearchHistory(instance, mSearchHistoryProvider.get());
    injectMSearchHistoryAdapter(instance, mSearchHistoryAdapterProvider.get());
    injectMSynoContactManager(instance, mSynoContactManagerProvider.get());
  }

  /**
   * Static, so other code can set this field alone. It stores the argument unchanged, null
   * included, which requires the field to be reachable from this package.
   */
  public static void injectMSearchHistory(SearchFragment instance,
      FtsFilteredSearchHistory mSearchHistory) {
    instance.mSearchHistory = mSearchHistory;
  }

  public static void injectMSearchHistoryAdapter(SearchFragment instance,
      SearchHistoryAdapter mSearchHistoryAdapter) {
    instance.mSearchHistoryAdapter = mSearchHistoryAdapter;
  }

  /**
   * The field must accept the concrete SynoContactManager type, since that is what this setter
   * assigns.
   */
  public static void injectMSynoContactManager(SearchFragment instance,
      SynoContactManager mSynoContactManager) {
    instance.mSynoContactManager = mSynoContactManager;
  }
}
