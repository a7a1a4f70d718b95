/*
 * Sets six dependency fields on a data-source chooser adapter: it stores one provider per field,
 * and injectMembers asks each provider once and hands the result to a static setter. The setters
 * are static so the factory can call them directly after constructing an adapter, without an
 * injector instance. The fields are assigned directly, so they must stay visible to this package.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseDataSourceAdapter_MembersInjector implements MembersInjector<ChooseDataSourceAdapter> {
  /**
   * Each provider is held rather than resolved, so values are fetched fresh at every injection.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<DataSourceManager> mDataSourceManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  /**
   * Only stores the providers; it neither calls nor checks them.
   */
  public ChooseDataSourceAdapter_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mDataSourceManagerProvider = mDataSourceManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mNewMailSourceConfigManagerProvider = mNewMailSourceConfigManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  /**
   * A static entry that only calls the constructor; the providers stay untouched until
   * injectMembers runs.
   */
  public static MembersInjector<ChooseDataSourceAdapter> create(
      Provider<Context> mContextProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ChooseDataSourceAdapter_MembersInjector(mContextProvider, mDataSourceManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mNewMailSourceConfigManagerProvider, mAccountManagerProvider);
  }

  /**
   * Each call asks every provider again, in a fixed order from context to account manager, so
   * injecting the same adapter twice replaces all six fields with fresh results.
   */
  @Override
  public void injectMembers(ChooseDataSourceAdapter instance) {
    injectMContext(instance, mContextProvider.get());
    injectMDataSourceManager(instance, mDataSourceManagerProvider.get());
    injectMMailboxManager(instance, mMailboxManagerProvider.get());
    injectMLabelManager(instance, mLabelManagerProvider.get());
    injectMNewMailSourceConfigManager(instance, mNewMailSourceConfigManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  /**
   * Plain assignment with no null check: a null argument clears the field and a later call
   * overwrites an earlier one.
   */
  public static void injectMContext(ChooseDataSourceAdapter instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMDataSourceManager(ChooseDataSourceAdapter instance, DataSourceManager mDataSourceManager) {
    instance.mDataSourceManager = mDataSourceManager;
  }

  public static void injectMMailboxManager(ChooseDataSourceAdapter instance, MailboxManager mMailboxManager) {
    instance.mMailboxManager = mMailboxManager;
  }

  public static void injectMLabelManager(ChooseDataSourceAdapter instance, LabelManager mLabelManager) {
    instance.mLabelManager = mLabelManager;
  }

  public static void injectMNewMailSourceConfigManager(ChooseDataSourceAdapter instance,
      NewMailSourceConfigManager mNewMailSourceConfigManager) {
    instance.mNewMailSourceConfigManager = mNewMailSourceConfigManager;
  }

  /**
   * Last of the six; injectMembers and the factory both call it after the other five.
   */
  public static void injectMAccountManager(ChooseDataSourceAdapter instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
