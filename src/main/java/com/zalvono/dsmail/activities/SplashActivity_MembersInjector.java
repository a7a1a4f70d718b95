/*
 * Injects a LoginManager and a ShareHistoryManager from the com.zalvono.sylibx package into a
 * SplashActivity by direct field assignment. Each injectMembers call fetches one value from each
 * provider, the login manager first, and passes it to a public static setter.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<LoginManager> loginManagerProvider;

  /**
   * Typed with a class from outside the dsmail packages, so SplashActivity's field must be
   * declared with this same ShareHistoryManager type.
   */
  private final Provider<ShareHistoryManager> shareHistoryManagerProvider;

  public SplashActivity_MembersInjector(
      Provider<LoginManager> loginManagerProvider,
      Provider<ShareHistoryManager> shareHistoryManagerProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.shareHistoryManagerProvider = shareHistoryManagerProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<LoginManager> loginManagerProvider,
      Provider<ShareHistoryManager> shareHistoryManagerProvider) {
    return new SplashActivity_MembersInjector(loginManagerProvider, shareHistoryManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectLoginManager(instance, loginManagerProvider.get());
    injectShareHistoryManager(instance, shareHistoryManagerProvider.get());
  }

  public static void injectLoginManager(
      SplashActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectShareHistoryManager(
      SplashActivity instance, ShareHistoryManager shareHistoryManager) {
    // There is no null check, so a null from the provider is stored as it is.
    instance.shareHistoryManager = shareHistoryManager;
  }
}
