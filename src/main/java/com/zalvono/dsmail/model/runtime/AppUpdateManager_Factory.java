/*
 * Dagger factory that builds an AppUpdateManager from an account manager, a login manager and a
 * context, each taken from its own provider.
 */
package com.zalvono.dsmail.model.runtime;

import android.content.Context;

import com.zalvono.dsmail.model.login.LoginManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateManager_Factory implements Factory<AppUpdateManager> {
  /**
   * The providers are kept rather than their values, so each get() call asks them again.
   */
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<Context> contextProvider;

  public AppUpdateManager_Factory(Provider<AccountManager> accountManagerProvider,
      Provider<LoginManager> loginManagerProvider, Provider<Context> contextProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.loginManagerProvider = loginManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppUpdateManager get() {
    // Queries each provider once per get(), in the constructor's argument order; whether managers
    // share those values depends on the providers given.
    return newInstance(accountManagerProvider.get(), loginManagerProvider.get(), contextProvider.get());
  }

  public static AppUpdateManager_Factory create(
      Provider<AccountManager> accountManagerProvider,
      Provider<LoginManager> loginManagerProvider, Provider<Context> contextProvider) {
    return new AppUpdateManager_Factory(accountManagerProvider, loginManagerProvider, contextProvider);
  }

  /**
   * Builds the manager straight from ready values without touching any provider; get() delegates
   * here after resolving its providers.
   */
  public static AppUpdateManager newInstance(AccountManager accountManager,
      LoginManager loginManager, Context context) {
    return new AppUpdateManager(accountManager, loginManager, context);
  }
}
