/*
 * Injects six dependencies into a HostMailFragment: the data set, slide menu configuration, app
 * state, background sync, data source and account managers. The constructor and create only keep
 * the providers, so no dependency is fetched before injectMembers runs. Each injectMembers call
 * asks every provider once, in the order the fields are declared, and hands each value to a public
 * static setter that writes one field of the fragment. Because every setter writes only its own
 * field, one dependency can be set alone without touching the others.
 */
package com.zalvono.dsmail.fragments;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.AppStateManager;
import com.zalvono.dsmail.model.runtime.BackgroundSyncManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.SlideMenuConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Stores providers rather than values, so whether a second injection yields the same objects
 * depends on the providers, not on this class.
 */
public final class HostMailFragment_MembersInjector implements MembersInjector<HostMailFragment> {
  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider;

  private final Provider<AppStateManager> mAppStateManagerProvider;

  private final Provider<BackgroundSyncManager> mBackgroundSyncManagerProvider;

  private final Provider<DataSourceManager> mDataSourceManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public HostMailFragment_MembersInjector(Provider<DataSetManager> mDataSetManagerProvider,
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider,
      Provider<AppStateManager> mAppStateManagerProvider,
      Provider<BackgroundSyncManager> mBackgroundSyncManagerProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mSlideMenuConfigManagerProvider = mSlideMenuConfigManagerProvider;
    this.mAppStateManagerProvider = mAppStateManagerProvider;
    this.mBackgroundSyncManagerProvider = mBackgroundSyncManagerProvider;
    this.mDataSourceManagerProvider = mDataSourceManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  /**
   * Passes the six providers to the constructor in the same order; since all six types differ,
   * swapping two arguments would not compile.
   */
  public static MembersInjector<HostMailFragment> create(
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<SlideMenuConfigManager> mSlideMenuConfigManagerProvider,
      Provider<AppStateManager> mAppStateManagerProvider,
      Provider<BackgroundSyncManager> mBackgroundSyncManagerProvider,
      Provider<DataSourceManager> mDataSourceManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new HostMailFragment_MembersInjector(mDataSetManagerProvider, mSlideMenuConfigManagerProvider, mAppStateManagerProvider, mBackgroundSyncManagerProvider, mDataSourceManagerProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(HostMailFragment instance) {
    // A provider that throws stops the pass at its line, leaving the fields set so far in place
    // and the later ones untouched.
    injectMDataSetManager(instance, mDataSetManagerProvider.get());
    injectMSlideMenuConfigManager(instance, mSlideMenuConfigManagerProvider.get());
    injectMAppStateManager(instance, mAppStateManagerProvider.get());
    injectMBackgroundSyncManager(instance, mBackgroundSyncManagerProvider.get());
    injectMDataSourceManager(instance, mDataSourceManagerProvider.get());
    injectMAccountManager(instance, mAccountManagerProvider.get());
  }

  public static void injectMDataSetManager(HostMailFragment instance,
      DataSetManager mDataSetManager) {
    instance.mDataSetManager = mDataSetManager;
  }

  public static void injectMSlideMenuConfigManager(HostMailFragment instance,
      SlideMenuConfigManager mSlideMenuConfigManager) {
    instance.mSlideMenuConfigManager = mSlideMenuConfigManager;
  }

  public static void injectMAppStateManager(HostMailFragment instance,
      AppStateManager mAppStateManager) {
    instance.mAppStateManager = mAppStateManager;
  }

  public static void injectMBackgroundSyncManager(HostMailFragment instance,
      BackgroundSyncManager mBackgroundSyncManager) {
    instance.mBackgroundSyncManager = mBackgroundSyncManager;
  }

  public static void injectMDataSourceManager(HostMailFragment instance,
      DataSourceManager mDataSourceManager) {
    instance.mDataSourceManager = mDataSourceManager;
  }

  /**
   * Like the other setters, a plain field write: a null fragment throws NullPointerException, and
   * a null manager is stored as is.
   */
  public static void injectMAccountManager(HostMailFragment instance, AccountManager mAccountManager) {
    instance.mAccountManager = mAccountManager;
  }
}
