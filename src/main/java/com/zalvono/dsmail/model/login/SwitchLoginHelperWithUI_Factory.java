/*
 * Builds a fully wired SwitchLoginHelperWithUI for Dagger. get() calls the no-argument
 * constructor, assigns fields through the members-injector helpers of BaseLoginHelper,
 * SwitchLoginHelper and SwitchLoginHelperWithUI, and then runs doInit. The five providers are kept
 * and queried on each get(), so every call gives a new helper holding whatever each provider
 * returns at that moment.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SwitchLoginHelperWithUI_Factory implements Factory<SwitchLoginHelperWithUI> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  public SwitchLoginHelperWithUI_Factory(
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
   * The four BaseLoginHelper fields are set first, then the cache manager, and only then doInit.
   * Each provider's get() is called exactly once per call.
   */
  @Override
  public SwitchLoginHelperWithUI get() {
    SwitchLoginHelperWithUI instance = newInstance();
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, mCacheManagerProvider.get());
    // doInit runs last so that it starts with all five dependencies already assigned; moving it
    // above the inject calls would run it before those fields are set.
    SwitchLoginHelperWithUI_MembersInjector.injectDoInit(instance);
    return instance;
  }

  public static SwitchLoginHelperWithUI_Factory create(
      Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider,
      Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider) {
    return new SwitchLoginHelperWithUI_Factory(
        mContextProvider,
        mActivityProvider,
        mLoginManagerProvider,
        mAccountManagerProvider,
        mCacheManagerProvider);
  }

  /**
   * Returns a bare helper with no fields injected and doInit not run; get() and the members
   * injector do both of those steps.
   */
  public static SwitchLoginHelperWithUI newInstance() {
    return new SwitchLoginHelperWithUI();
  }
}
