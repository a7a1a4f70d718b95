/*
 * Builds a SwitchLoginHelper for Dagger by calling the no-argument constructor and then assigning
 * its context, activity, login manager, account manager and cache manager through the
 * BaseLoginHelper and SwitchLoginHelper members-injector helpers. Unlike the
 * SwitchLoginHelperWithUI factory, it has no doInit step, so the returned object has its fields
 * set and nothing more is triggered here. Each get() makes a new instance and queries each
 * provider once.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SwitchLoginHelper_Factory implements Factory<SwitchLoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  public SwitchLoginHelper_Factory(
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

  /**
   * Nothing is kept between calls, so two get() calls give two distinct helpers, each filled from
   * fresh provider lookups.
   */
  @Override
  public SwitchLoginHelper get() {
    SwitchLoginHelper instance = newInstance();
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, mCacheManagerProvider.get());
    return instance;
  }

  public static SwitchLoginHelper_Factory create(
      Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider,
      Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider) {
    return new SwitchLoginHelper_Factory(
        mContextProvider,
        mActivityProvider,
        mLoginManagerProvider,
        mAccountManagerProvider,
        mCacheManagerProvider);
  }

  /**
   * get() uses this before injection; a caller that uses it directly gets a helper whose five
   * dependency fields this class has not assigned.
   */
  public static SwitchLoginHelper newInstance() {
    return new SwitchLoginHelper();
  }
}
