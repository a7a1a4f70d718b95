/*
 * Fills the three manager fields of an AdvancedSearchOptionFragment from providers supplied at
 * construction. injectMembers asks each provider for a value and hands it to the matching static
 * setter, which writes the field directly, so those fields must be reachable from this package.
 * The static setters can also be called on their own to set a single field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.contact.ContactManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvancedSearchOptionFragment_MembersInjector implements MembersInjector<AdvancedSearchOptionFragment> {
  /**
   * Kept for the injector's lifetime; get() is called again on every injectMembers, so whether
   * fragments share one AccountManager depends only on the provider.
   */
  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<DataSourceManager> mDataSourceManagerProvider;

  private final Provider<ContactManager> mContactManagerProvider;

  public AdvancedSearchOptionFragment_MembersInjector(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<ContactManager> mContactManagerProvider) {
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mDataSourceManagerProvider = mDataSourceManagerProvider;
    this.mContactManagerProvider = mContactManagerProvider;
  }

  public static MembersInjector<AdvancedSearchOptionFragment> create(
      Provider<AccountManager> mAccountManagerProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<ContactManager> mContactManagerProvider) {
    return new AdvancedSearchOptionFragment_MembersInjector(mAccountManagerProvider, mDataSourceManagerProvider, mContactManagerProvider);
  }

  @Override
  public void injectMembers(AdvancedSearchOptionFragment instance) {
    // Order is account, data source, contact; if a provider's get() throws, the fields after it
    // stay unassigned.
    injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMDataSourceManager(instance, mDataSourceManagerProvider.get());
    injectMContactManager(instance, mContactManagerProvider.get());
  }

  public static void injectMAccountManager(AdvancedSearchOptionFragment instance,
      AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }

  public static void injectMDataSourceManager(AdvancedSearchOptionFragment instance,
      DataSourceManager mDataSourceManager) {
    instance.mDataSourceManager = mDataSourceManager;
  }

  public static void injectMContactManager(AdvancedSearchOptionFragment instance,
      ContactManager mContactManager) {
    instance.mContactManager = mContactManager;
  }
}
