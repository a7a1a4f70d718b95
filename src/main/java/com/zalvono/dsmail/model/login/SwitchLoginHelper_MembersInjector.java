/*
 * Assigns the five dependencies of an existing SwitchLoginHelper, reusing the BaseLoginHelper
 * injector for four of them and setting the cache manager itself. Both helper factories and the
 * SwitchLoginHelperWithUI injector call its static injectMCacheManager to set mCacheManager. The
 * SwitchLoginHelperWithUI injector can pass its instance because SwitchLoginHelperWithUI is a
 * SwitchLoginHelper.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SwitchLoginHelper_MembersInjector implements MembersInjector<SwitchLoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  public SwitchLoginHelper_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider,
      Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mCacheManagerProvider = mCacheManagerProvider;
  }

  public static MembersInjector<SwitchLoginHelper> create(
      Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider,
      Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider) {
    return new SwitchLoginHelper_MembersInjector(
        mContextProvider,
        mActivityProvider,
        mLoginManagerProvider,
        mAccountManagerProvider,
        mCacheManagerProvider);
  }

  /**
   * Queries each provider once and assigns in the same order as the factories; no init method
   * follows, so any setup beyond field assignment is left to the caller.
   */
  @Override
  public void injectMembers(SwitchLoginHelper instance) {
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    injectMCacheManager(instance, mCacheManagerProvider.get());
  }

  /**
   * Writes the field directly, so mCacheManager must stay visible to this package; a null argument
   * is stored as is.
   */
  public static void injectMCacheManager(SwitchLoginHelper instance, CacheManager mCacheManager) {
    instance.mCacheManager = mCacheManager;
  }
}
