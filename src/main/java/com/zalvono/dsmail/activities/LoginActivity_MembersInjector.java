/*
 * Fills a LoginActivity's mLoginHelper field. injectMembers resolves one LoginHelper from the held
 * Provider and passes it to the static setter, which writes the field directly.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginHelper> mLoginHelperProvider;

  public LoginActivity_MembersInjector(Provider<LoginHelper> mLoginHelperProvider) {
    this.mLoginHelperProvider = mLoginHelperProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginHelper> mLoginHelperProvider) {
    return new LoginActivity_MembersInjector(mLoginHelperProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // The provider is asked again on each injection; this injector keeps no helper of its own.
    injectMLoginHelper(instance, mLoginHelperProvider.get());
  }

  public static void injectMLoginHelper(LoginActivity instance, LoginHelper mLoginHelper) {
    // A plain field write with no null check, so a null helper is stored as given.
    instance.mLoginHelper = mLoginHelper;
  }
}
