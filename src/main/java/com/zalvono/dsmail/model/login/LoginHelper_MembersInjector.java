/*
 * Injects an existing LoginHelper. It reuses the BaseLoginHelper setters for the four inherited
 * fields and adds its own setter for the application context. Each call to injectMembers reads
 * every one of the five providers once.
 */
package com.zalvono.dsmail.model.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dsmail.injection.qualifier.ApplicationContext;
import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginHelper_MembersInjector implements MembersInjector<LoginHelper> {
  private final Provider<Context> mContextProvider;

  private final Provider<FragmentActivity> mActivityProvider;

  private final Provider<LoginManager> mLoginManagerProvider;

  private final Provider<AccountManager> mAccountManagerProvider;

  private final Provider<Context> mApplicationContextProvider;

  public LoginHelper_MembersInjector(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<Context> mApplicationContextProvider) {
    this.mContextProvider = mContextProvider;
    this.mActivityProvider = mActivityProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
    this.mAccountManagerProvider = mAccountManagerProvider;
    this.mApplicationContextProvider = mApplicationContextProvider;
  }

  public static MembersInjector<LoginHelper> create(Provider<Context> mContextProvider,
      Provider<FragmentActivity> mActivityProvider, Provider<LoginManager> mLoginManagerProvider,
      Provider<AccountManager> mAccountManagerProvider,
      Provider<Context> mApplicationContextProvider) {
    return new LoginHelper_MembersInjector(mContextProvider, mActivityProvider, mLoginManagerProvider, mAccountManagerProvider, mApplicationContextProvider);
  }

  @Override
  public void injectMembers(LoginHelper instance) {
    BaseLoginHelper_MembersInjector.injectMContext(instance, mContextProvider.get());
    BaseLoginHelper_MembersInjector.injectMActivity(instance, mActivityProvider.get());
    BaseLoginHelper_MembersInjector.injectMLoginManager(instance, mLoginManagerProvider.get());
    BaseLoginHelper_MembersInjector.injectMAccountManager(instance, mAccountManagerProvider.get());
    // Runs after the inherited fields, in the same order that LoginHelper_Factory.get() uses.
    injectMApplicationContext(instance, mApplicationContextProvider.get());
  }

  /**
   * The qualifier ties this setter to the Context bound under ApplicationContext, separate from
   * the plain Context that mContext receives.
   */
  @ApplicationContext
  public static void injectMApplicationContext(LoginHelper instance, Context mApplicationContext) {
    instance.mApplicationContext = mApplicationContext;
  }
}
