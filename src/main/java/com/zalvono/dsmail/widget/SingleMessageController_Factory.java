/*
 * Supplies SingleMessageController instances to Dagger. It keeps one Provider for each constructor
 * dependency. Each get() call asks every provider for a value and passes the values to
 * newInstance, which calls the controller constructor in a fixed argument order.
 */
package com.zalvono.dsmail.widget;

import android.content.Context;

import com.zalvono.dsmail.model.pgp.PgpManager;
import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;
import com.zalvono.dsmail.model.runtime.DataSetManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SingleMessageController_Factory implements Factory<SingleMessageController> {
  /**
   * Each provider is stored as given and is asked for its value only when get() runs, not when
   * this factory is built.
   */
  private final Provider<Context> mContextProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  private final Provider<DataSetManager> mDataSetManagerProvider;

  private final Provider<PgpManager> mPgpManagerProvider;

  public SingleMessageController_Factory(
      Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<PgpManager> mPgpManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mCacheManagerProvider = mCacheManagerProvider;
    this.mDataSetManagerProvider = mDataSetManagerProvider;
    this.mPgpManagerProvider = mPgpManagerProvider;
  }

  /**
   * Builds a new controller on every call. Whether the dependencies are shared between controllers
   * depends on what each Provider returns.
   */
  @Override
  public SingleMessageController get() {
    // The provider values are read in constructor order: context, account, cache, data set, then
    // PGP manager.
    return newInstance(
        mContextProvider.get(),
        mAccountManagerProvider.get(),
        mCacheManagerProvider.get(),
        mDataSetManagerProvider.get(),
        mPgpManagerProvider.get());
  }

  /**
   * Static entry point that wraps the five providers in a new factory without calling any of them.
   */
  public static SingleMessageController_Factory create(
      Provider<Context> mContextProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider,
      Provider<DataSetManager> mDataSetManagerProvider,
      Provider<PgpManager> mPgpManagerProvider) {
    return new SingleMessageController_Factory(
        mContextProvider,
        mAccountManagerProvider,
        mCacheManagerProvider,
        mDataSetManagerProvider,
        mPgpManagerProvider);
  }

  /**
   * Builds the controller directly from ready values, skipping the providers. get() and any caller
   * with its own instances both come through here.
   */
  public static SingleMessageController newInstance(
      Context mContext,
      AccountManager mAccountManager,
      CacheManager mCacheManager,
      DataSetManager mDataSetManager,
      PgpManager mPgpManager) {
    return new SingleMessageController(
        mContext, mAccountManager, mCacheManager, mDataSetManager, mPgpManager);
  }
}
