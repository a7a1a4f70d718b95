/*
 * Fills the fields of an existing SwitchLoginHelperWithUI and then calls its doInit. It holds the
 * same five providers as SwitchLoginHelperWithUI_Factory and repeats its steps in the same order,
 * so an object wired here ends up like one from that factory's get(). That factory also calls
 * injectDoInit directly.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;
import com.zalvono.dsmail.model.runtime.CacheManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SwitchLoginHelperWithUI_MembersInjector implements MembersInjector<SwitchLoginHelperWithUI> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<CacheManager> mCacheManagerProvider;

  public SwitchLoginHelperWithUI_MembersInjector(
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

  public static MembersInjector<SwitchLoginHelperWithUI> create(
      Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider,
      Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<CacheManager> mCacheManagerProvider) {
    return new SwitchLoginHelperWithUI_MembersInjector(
        mContextProvider,
        mActivityProvider,
        mLoginManagerProvider,
        mAccountManagerProvider,
        mCacheManagerProvider);
  }

  /**
   * Each provider is queried once per call, and the inherited fields are written through the
   * BaseLoginHelper and SwitchLoginHelper injectors. Calling this twice on one instance reassigns
   * every field and runs doInit a second time.
   */
  @Override
  public void injectMembers(SwitchLoginHelperWithUI instance) {
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    SwitchLoginHelper_MembersInjector.injectMCacheManager(instance, mCacheManagerProvider.get());
    injectDoInit(instance);
  }

  /**
   * Invokes doInit without touching any provider, so callers must inject every field first, as
   * injectMembers and the factory's get() do.
   */
  public static void injectDoInit(SwitchLoginHelperWithUI instance) {
    instance.doInit();
  }
}
