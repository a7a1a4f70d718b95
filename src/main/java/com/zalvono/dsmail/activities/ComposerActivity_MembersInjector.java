/*
 * Injects a LoginManager and an AccountManager into a ComposerActivity by assigning its fields
 * directly. The two providers are kept from construction. Each injectMembers call asks each one
 * for a single value, and the static setters assign them, login manager first and account manager
 * second.
 */
package com.zalvono.dsmail.activities;

import com.zalvono.dsmail.model.login.LoginManager;
import com.zalvono.dsmail.model.runtime.AccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComposerActivity_MembersInjector implements MembersInjector<ComposerActivity> {
  private final Provider<LoginManager> loginManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public ComposerActivity_MembersInjector(
      Provider<LoginManager> loginManagerProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.loginManagerProvider = loginManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  public static MembersInjector<ComposerActivity> create(
      Provider<LoginManager> loginManagerProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new ComposerActivity_MembersInjector(loginManagerProvider, accountManagerProvider);
  }

  @Override
  public void injectMembers(ComposerActivity instance) {
    injectLoginManager(instance, loginManagerProvider.get());
    // This runs on an instance that already exists, so the activity's constructor has finished
    // before either field is assigned.
    injectAccountManager(instance, accountManagerProvider.get());
  }

  public static void injectLoginManager(
      ComposerActivity instance, LoginManager loginManager) {
    instance.loginManager = loginManager;
  }

  public static void injectAccountManager(
      ComposerActivity instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }
}
