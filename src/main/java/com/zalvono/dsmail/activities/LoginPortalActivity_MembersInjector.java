/*
 * Supplies a LoginPortalActivity with its LoginHelper by reading one value from a Dagger Provider
 * and writing it straight into the activity's mLoginHelper field.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginPortalActivity_MembersInjector implements MembersInjector<LoginPortalActivity> {
  private final Provider<LoginHelper> mLoginHelperProvider;

  public LoginPortalActivity_MembersInjector(
      Provider<LoginHelper> mLoginHelperProvider) {
    this.mLoginHelperProvider = mLoginHelperProvider;
  }

  public static MembersInjector<LoginPortalActivity> create(
      Provider<LoginHelper> mLoginHelperProvider) {
    return new LoginPortalActivity_MembersInjector(mLoginHelperProvider);
  }

  @Override
  public void injectMembers(LoginPortalActivity instance) {
    injectMLoginHelper(instance, mLoginHelperProvider.get());
  }

  /**
   * Can be used on its own to set the field from a value already in hand, with no provider and no
   * null check.
   */
  public static void injectMLoginHelper(
      LoginPortalActivity instance, LoginHelper mLoginHelper) {
    instance.mLoginHelper = mLoginHelper;
  }
}
