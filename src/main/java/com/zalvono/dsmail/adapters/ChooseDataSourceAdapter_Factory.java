/*
 * Builds a fully prepared data-source chooser adapter each time get() is called: it holds six
 * providers, constructs the adapter with a context and then sets six fields through the members
 * injector's static setters. Nothing is cached, so every get() returns a new adapter and asks each
 * provider again.
 */
package com.zalvono.dsmail.adapters;

import android.content.Context;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.LabelManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseDataSourceAdapter_Factory implements Factory<ChooseDataSourceAdapter> {
  /**
   * One provider serves both the constructor argument and the injected context field.
   */
  private final Provider<Context> mContextAndContextProvider;

  private final Provider<DataSourceManager> mDataSourceManagerProvider;

  private final Provider<MailboxManager> mMailboxManagerProvider;

  private final Provider<LabelManager> mLabelManagerProvider;

  private final Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public ChooseDataSourceAdapter_Factory(
      Provider<Context> mContextAndContextProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mContextAndContextProvider = mContextAndContextProvider;
    this.mDataSourceManagerProvider = mDataSourceManagerProvider;
    this.mMailboxManagerProvider = mMailboxManagerProvider;
    this.mLabelManagerProvider = mLabelManagerProvider;
    this.mNewMailSourceConfigManagerProvider = mNewMailSourceConfigManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  @Override
  public ChooseDataSourceAdapter get() {
    // Construction comes first, so the constructor runs before any of the fields below are set and
    // cannot rely on them.
    ChooseDataSourceAdapter instance = new ChooseDataSourceAdapter(mContextAndContextProvider.get());
    // A second get() on the same provider; whether it yields the same context object as the
    // constructor received depends on that binding's scope.
    ChooseDataSourceAdapter_MembersInjector.injectMContext(instance, mContextAndContextProvider.get());
    ChooseDataSourceAdapter_MembersInjector.injectMDataSourceManager(instance, mDataSourceManagerProvider.get());
    ChooseDataSourceAdapter_MembersInjector.injectMMailboxManager(instance, mMailboxManagerProvider.get());
    ChooseDataSourceAdapter_MembersInjector.injectMLabelManager(instance, mLabelManagerProvider.get());
    ChooseDataSourceAdapter_MembersInjector.injectMNewMailSourceConfigManager(instance, mNewMailSourceConfigManagerProvider.get());
    ChooseDataSourceAdapter_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    // The adapter comes back with every field set; a provider that returns null leaves that field
    // null, since nothing is checked here.
    return instance;
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static Factory<ChooseDataSourceAdapter> create(
      Provider<Context> mContextAndContextProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<MailboxManager> mMailboxManagerProvider,
      Provider<LabelManager> mLabelManagerProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new ChooseDataSourceAdapter_Factory(mContextAndContextProvider, mDataSourceManagerProvider, mMailboxManagerProvider, mLabelManagerProvider, mNewMailSourceConfigManagerProvider, mAccountManagerProvider);
  }

  /**
   * Proxies {@link ChooseDataSourceAdapter#ChooseDataSourceAdapter(Context) }.
   */
  public static ChooseDataSourceAdapter newChooseDataSourceAdapter(Context context) {
    return new ChooseDataSourceAdapter(context);
  }
}
