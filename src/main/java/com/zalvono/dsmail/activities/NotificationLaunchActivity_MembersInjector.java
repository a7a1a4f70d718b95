/*
 * Gives a NotificationLaunchActivity its LoginManager and SwitchLoginHelperWithUI by taking one
 * value from each stored Dagger Provider and assigning it to the activity's fields. create and the
 * constructor take the providers in the same order, and injectMembers sets the login manager
 * before the switch helper.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.login.SwitchLoginHelperWithUI;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationLaunchActivity_MembersInjector implements MembersInjector<NotificationLaunchActivity> {
  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<SwitchLoginHelperWithUI> switchLoginHelperWithUIProvider;

  public NotificationLaunchActivity_MembersInjector(
      Provider<LoginManager> loginManagerProvider,
      Provider<SwitchLoginHelperWithUI> switchLoginHelperWithUIProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.switchLoginHelperWithUIProvider = switchLoginHelperWithUIProvider;
  }

  public static MembersInjector<NotificationLaunchActivity> create(
      Provider<LoginManager> loginManagerProvider,
      Provider<SwitchLoginHelperWithUI> switchLoginHelperWithUIProvider) {
    return new NotificationLaunchActivity_MembersInjector(
        loginManagerProvider, switchLoginHelperWithUIProvider);
  }

  @Override
  public void injectMembers(NotificationLaunchActivity instance) {
    injectLoginManager(instance, loginManagerProvider.get());
    // If the login manager's provider throws, this line is not reached and switchLoginHelperWithUI
    // keeps its earlier value.
    injectSwitchLoginHelperWithUI(instance, switchLoginHelperWithUIProvider.get());
  }

  public static void injectLoginManager(
      NotificationLaunchActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  /**
   * Public and static, so this one field can be set from an existing value without a provider.
   */
  public static void injectSwitchLoginHelperWithUI(
      NotificationLaunchActivity instance,
      SwitchLoginHelperWithUI switchLoginHelperWithUI) {
    instance.switchLoginHelperWithUI = switchLoginHelperWithUI;
  }
}
