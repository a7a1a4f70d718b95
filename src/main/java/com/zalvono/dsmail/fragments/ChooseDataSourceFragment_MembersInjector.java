/*
 * Fills the three injected fields of the data-source dialog fragment from Dagger providers. create
 * builds an injector over the providers. injectMembers asks each provider for one instance per
 * call and passes it to a static setter, in the order adapter, new-source manager, server-info
 * manager. The static setters can also be called on their own to set a single field.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.adapters.ChooseDataSourceAdapter;
import com.zalvono.dsmail.model.runtime.MailPlusServerInfoManager;
import com.zalvono.dsmail.model.runtime.NewMailSourceConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChooseDataSourceFragment_MembersInjector implements MembersInjector<ChooseDataSourceFragment> {
  /**
   * Providers are held rather than instances, so each injectMembers call does a fresh get; whether
   * that yields a new object or a shared one depends on the provider's scope.
   */
  private final Provider<ChooseDataSourceAdapter> mChooseDataSourceAdapterProvider;

  private final Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider;

  private final Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider;

  public ChooseDataSourceFragment_MembersInjector(
      Provider<ChooseDataSourceAdapter> mChooseDataSourceAdapterProvider,
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider,
      Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider) {
    this.mChooseDataSourceAdapterProvider = mChooseDataSourceAdapterProvider;
    this.mNewMailSourceConfigManagerProvider = mNewMailSourceConfigManagerProvider;
    this.mMailPlusServerInfoManagerProvider = mMailPlusServerInfoManagerProvider;
  }

  public static MembersInjector<ChooseDataSourceFragment> create(
      Provider<ChooseDataSourceAdapter> mChooseDataSourceAdapterProvider, 
      Provider<NewMailSourceConfigManager> mNewMailSourceConfigManagerProvider, 
      Provider<MailPlusServerInfoManager> mMailPlusServerInfoManagerProvider) {
    return new ChooseDataSourceFragment_MembersInjector(mChooseDataSourceAdapterProvider, mNewMailSourceConfigManagerProvider, mMailPlusServerInfoManagerProvider);
  }

  @Override
  public void injectMembers(ChooseDataSourceFragment instance) {
    // The setters assign the fields directly, so those fields cannot be private in the fragment; a
    // provider that returns null leaves its field null.
    injectMChooseDataSourceAdapter(instance, mChooseDataSourceAdapterProvider.get());
    injectMNewMailSourceConfigManager(instance, mNewMailSourceConfigManagerProvider.get());
    injectMMailPlusServerInfoManager(instance, mMailPlusServerInfoManagerProvider.get());
  }

  public static void injectMChooseDataSourceAdapter(
      ChooseDataSourceFragment instance,
      ChooseDataSourceAdapter mChooseDataSourceAdapter) {
    instance.mChooseDataSourceAdapter = mChooseDataSourceAdapter;
  }

  public static void injectMNewMailSourceConfigManager(
      ChooseDataSourceFragment instance,
      NewMailSourceConfigManager mNewMailSourceConfigManager) {
    instance.mNewMailSourceConfigManager = mNewMailSourceConfigManager;
  }

  public static void injectMMailPlusServerInfoManager(
      ChooseDataSourceFragment instance,
      MailPlusServerInfoManager mMailPlusServerInfoManager) {
    instance.mMailPlusServerInfoManager = mMailPlusServerInfoManager;
  }
}
