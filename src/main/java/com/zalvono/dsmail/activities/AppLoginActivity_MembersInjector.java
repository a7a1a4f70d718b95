/*
 * Fills the SwitchLoginHelper and LoginManager fields of an existing AppLoginActivity from two
 * Dagger Providers. injectMembers takes one value from each provider and hands it to a static
 * setter. The setters are public, so a caller that already holds a value can set one field without
 * a provider.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.SwitchLoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppLoginActivity_MembersInjector implements MembersInjector<AppLoginActivity> {
  private final Provider<SwitchLoginHelper> mSwitchLoginHelperProvider;
  private final Provider<LoginManager> mLoginManagerProvider;

  public AppLoginActivity_MembersInjector(
      Provider<SwitchLoginHelper> mSwitchLoginHelperProvider,
      Provider<LoginManager> mLoginManagerProvider) {
    this.mSwitchLoginHelperProvider = mSwitchLoginHelperProvider;
    this.mLoginManagerProvider = mLoginManagerProvider;
  }

  public static MembersInjector<AppLoginActivity> create(
      Provider<SwitchLoginHelper> mSwitchLoginHelperProvider,
      Provider<LoginManager> mLoginManagerProvider) {
    return new AppLoginActivity_MembersInjector(mSwitchLoginHelperProvider, mLoginManagerProvider);
  }

  @Override
  public void injectMembers(AppLoginActivity instance) {
    // The helper is set before the manager. Each provider's get() runs once per call, and neither
    // value is checked for null.
    injectMSwitchLoginHelper(instance, mSwitchLoginHelperProvider.get());
    injectMLoginManager(instance, mLoginManagerProvider.get());
  }

  public static void injectMSwitchLoginHelper(
      AppLoginActivity instance, SwitchLoginHelper mSwitchLoginHelper) {
    instance.mSwitchLoginHelper = mSwitchLoginHelper;
  }

  public static void injectMLoginManager(
      AppLoginActivity instance, LoginManager mLoginManager) {
    instance.mLoginManager = mLoginManager;
  }
}
