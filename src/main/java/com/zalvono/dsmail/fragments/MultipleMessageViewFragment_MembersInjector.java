/*
 * Fills the nine dependency fields of a MultipleMessageViewFragment through Dagger's
 * MembersInjector contract. The constructor or create keeps one javax.inject.Provider per field.
 * Later, injectMembers asks each provider for a value and passes it to the matching static setter,
 * which writes it straight into the fragment's field. Values are not cached here, so every
 * injectMembers call uses whatever each provider returns at that moment.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.multiplemessage.MultipleMessageViewAdapter;
import com.zalvono.dsmail.model.action.ActionHelper;
import com.zalvono.dsmail.model.ai.AISummaryHelper;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.OpenNextHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MultipleMessageViewFragment_MembersInjector implements MembersInjector<MultipleMessageViewFragment> {
  /**
   * These fields hold the providers, not their values, so no lookup happens until injectMembers
   * runs. A null provider is not caught here; it fails with a NullPointerException only when
   * injectMembers calls its get().
   */
  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<ActionHelper> mActionHelperProvider;

  private final Provider<MultipleMessageViewAdapter> mMultipleMessageViewAdapterProvider;

  /**
   * This is the MessageViewer form of OpenNextHelper, while the thread-list injectors take
   * OpenNextHelper.ThreadList; it is still stored in a fragment field named mOpenNextHelper.
   */
  private final Provider<OpenNextHelper.MessageViewer> mOpenNextHelperProvider;

  /**
   * The declared type is AbstractSynoContactManager, while SearchFragment receives the concrete
   * SynoContactManager.
   */
  private final Provider<AbstractSynoContactManager> mSynoContactManagerProvider;

  private final Provider<AISummaryHelper> mAISummaryHelperProvider;

  /**
   * Only stores the nine providers without calling or checking them, so building the injector has
   * no side effects on the dependencies.
   */
  public MultipleMessageViewFragment_MembersInjector(
      Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<MultipleMessageViewAdapter> mMultipleMessageViewAdapterProvider,
      Provider<OpenNextHelper.MessageViewer> mOpenNextHelperProvider,
      Provider<AbstractSynoContactManager> mSynoContactManagerProvider,
      Provider<AISummaryHelper> mAISummaryHelperProvider) {
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mActionHelperProvider = mActionHelperProvider;
    this.mMultipleMessageViewAdapterProvider = mMultipleMessageViewAdapterProvider;
    this.mOpenNextHelperProvider = mOpenNextHelperProvider;
    this.mSynoContactManagerProvider = mSynoContactManagerProvider;
    this.mAISummaryHelperProvider = mAISummaryHelperProvider;
  }

  /**
   * Static entry point that just forwards to the constructor. It returns the MembersInjector
   * interface, so callers rely only on injectMembers.
   */
  public static MembersInjector<MultipleMessageViewFragment> create(
      Provider<CacheManager> mCacheManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<ActionHelper> mActionHelperProvider,
      Provider<MultipleMessageViewAdapter> mMultipleMessageViewAdapterProvider,
      Provider<OpenNextHelper.MessageViewer> mOpenNextHelperProvider,
      Provider<AbstractSynoContactManager> mSynoContactManagerProvider,
      Provider<AISummaryHelper> mAISummaryHelperProvider) {
    return new MultipleMessageViewFragment_MembersInjector(mCacheManagerProvider, mMailboxManagerProvider, mDataSetManagerProvider, mAccountManagerProvider, mActionHelperProvider, mMultipleMessageViewAdapterProvider, mOpenNextHelperProvider, mSynoContactManagerProvider, mAISummaryHelperProvider);
  }

  /**
   * Sets the fields in a fixed order, from the cache manager first to the AI summary helper last,
   * and calls each get() just before its setter. If a provider throws, the fields before it are
   * already set and the later ones keep their old values, so a failed call can leave the fragment
   * half-filled. Calling this again overwrites all nine fields with fresh provider results.
   */
  @Override
  public void injectMembers(MultipleMessageViewFragment instance) {
    injectMCacheManager(instance, mCacheManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMDataSetManager(instance, mDataSetManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMActionHelper(instance, mActionHelperProvider.get());
    injectMMultipleMessageViewAdapter(instance, mMultipleMessageViewAdapterProvider.get());
    injectMOpenNextHelper(instance, mOpenNextHelperProvider.get());
    injectMSynoContactManager(instance, mSynoContactManagerProvider.get());
    injectMAISummaryHelper(instance, mAISummaryHelperProvider.get());
  }

  /**
   * Static, so a caller can set this one field without a full injector. Like every setter below,
   * it stores the argument as given, null included. Because it assigns the field directly, the
   * field in MultipleMessageViewFragment cannot be private.
   */
  public static void injectMCacheManager(MultipleMessageViewFragment instance,
      CacheManager mCacheManager) {
    instance.mCacheManager = mCacheManager;
  }

  public static void injectMMailboxManager(MultipleMessageViewFragment instance,
      MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMDataSetManager(MultipleMessageViewFragment instance,
      DataSetManager mDataSetManager) {
    instance.mDataSetManager = mDataSetManager;
  }

  public static void injectMAccountManager(MultipleMessageViewFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMActionHelper(MultipleMessageViewFragment instance,
      ActionHelper mActionHelper) {
    instance.mActionHelper = mActionHelper;
  }

  public static void injectMMultipleMessageViewAdapter(MultipleMessageViewFragment instance,
      MultipleMessageViewAdapter mMultipleMessageViewAdapter) {
    instance.mMultipleMessageViewAdapter = mMultipleMessageViewAdapter;
  }

  /**
   * The fragment's mOpenNextHelper field must accept a MessageViewer, since that is the type this
   * setter hands it.
   */
  public static void injectMOpenNextHelper(MultipleMessageViewFragment instance,
      OpenNextHelper.MessageViewer mOpenNextHelper) {
    instance.mOpenNextHelper = mOpenNextHelper;
  }

  public static void injectMSynoContactManager(MultipleMessageViewFragment instance,
      AbstractSynoContactManager mSynoContactManager) {
    instance.mSynoContactManager = mSynoContactManager;
  }

  /**
   * This is the last field written by injectMembers, so a provider failure earlier in the sequence
   * leaves it unset.
   */
  public static void injectMAISummaryHelper(MultipleMessageViewFragment instance,
      AISummaryHelper mAISummaryHelper) {
    instance.mAISummaryHelper = mAISummaryHelper;
  }
}
