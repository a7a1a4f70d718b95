/*
 * Dagger members injector for ProfileActivity: injectMembers asks the held provider for a
 * LoginManager and assigns it straight into the activity's loginManager field, so that field has
 * to be reachable from this package.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfileActivity_MembersInjector implements MembersInjector<ProfileActivity> {
  private final Provider<LoginManager> loginManagerProvider;

  public ProfileActivity_MembersInjector(Provider<LoginManager> loginManagerProvider) {
    this.loginManagerProvider = loginManagerProvider;
  }

  public static MembersInjector<ProfileActivity> create(
      Provider<LoginManager> loginManagerProvider) {
    return new ProfileActivity_MembersInjector(loginManagerProvider);
  }

  @Override
  public void injectMembers(ProfileActivity instance) {
    injectLoginManager(instance, loginManagerProvider.get());
  }

  /**
   * The static form lets a caller set the field with an instance it already holds, without going
   * through the provider.
   */
  public static void injectLoginManager(ProfileActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }
}
