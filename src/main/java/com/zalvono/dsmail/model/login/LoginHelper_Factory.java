/*
 * Builds LoginHelper objects for Dagger. After creating a fresh instance, get() sets the four
 * fields it shares with BaseLoginHelper using BaseLoginHelper_MembersInjector's static setters. It
 * then sets mApplicationContext through LoginHelper_MembersInjector. Passing a LoginHelper to
 * those setters requires LoginHelper to be a BaseLoginHelper subtype.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginHelper_Factory implements Factory<LoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  /**
   * A second Context provider kept apart from mContextProvider, so the two fields can receive
   * different Context objects.
   */
  private final Provider<Context> mApplicationContextProvider;

  public LoginHelper_Factory(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<Context> mApplicationContextProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mApplicationContextProvider = mApplicationContextProvider;
  }

  @Override
  public LoginHelper get() {
    // The fresh instance has no fields set until the five setter calls below run.
    LoginHelper instance = newInstance();
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    // The subclass field is set last, after every inherited field has been filled.
    LoginHelper_MembersInjector.injectMApplicationContext(instance, mApplicationContextProvider.get());
    return instance;
  }

  public static LoginHelper_Factory create(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<Context> mApplicationContextProvider) {
    return new LoginHelper_Factory(mContextProvider, mActivityProvider, mLoginManagerProvider, mAccountManagerProvider, mApplicationContextProvider);
  }

  /**
   * Returns an uninjected LoginHelper; only get() adds the dependencies.
   */
  public static LoginHelper newInstance() {
    return new LoginHelper();
  }
}
