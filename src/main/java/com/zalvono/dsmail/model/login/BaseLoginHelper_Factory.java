/*
 * Builds BaseLoginHelper objects for Dagger. Each get() call creates a fresh instance through the
 * no-argument constructor. It then fills the four fields (context, activity, login manager,
 * account manager) through the static setters of BaseLoginHelper_MembersInjector. One value is
 * pulled from each provider per call.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BaseLoginHelper_Factory implements Factory<BaseLoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  public BaseLoginHelper_Factory(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  @Override
  public BaseLoginHelper get() {
    // Each provider is asked again on every get(), so whether instances share a value depends on
    // how each provider is scoped.
    BaseLoginHelper instance = newInstance();
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    return instance;
  }

  public static BaseLoginHelper_Factory create(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new BaseLoginHelper_Factory(mContextProvider, mActivityProvider, mLoginManagerProvider, mAccountManagerProvider);
  }

  /**
   * Returns an object with none of the four fields set; get() performs the injection afterwards.
   */
  public static BaseLoginHelper newInstance() {
    return new BaseLoginHelper();
  }
}
