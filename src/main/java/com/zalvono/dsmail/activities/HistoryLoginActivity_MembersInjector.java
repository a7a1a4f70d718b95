/*
 * Sets the mLoginHelper field of a HistoryLoginActivity. injectMembers takes a LoginHelper from
 * the Provider given at construction and passes it to the static setter. The setter can also be
 * called directly to set the field without any provider.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HistoryLoginActivity_MembersInjector implements MembersInjector<HistoryLoginActivity> {
  private final Provider<LoginHelper> mLoginHelperProvider;

  public HistoryLoginActivity_MembersInjector(Provider<LoginHelper> mLoginHelperProvider) {
    this.mLoginHelperProvider = mLoginHelperProvider;
  }

  public static MembersInjector<HistoryLoginActivity> create(
      Provider<LoginHelper> mLoginHelperProvider) {
    return new HistoryLoginActivity_MembersInjector(mLoginHelperProvider);
  }

  @Override
  public void injectMembers(HistoryLoginActivity instance) {
    // A new get() call is made on every injection, so whether two activities share one helper is
    // decided by the provider, not here.
    injectMLoginHelper(instance, mLoginHelperProvider.get());
  }

  public static void injectMLoginHelper(HistoryLoginActivity instance, LoginHelper mLoginHelper) {
    instance.mLoginHelper = mLoginHelper;
  }
}
